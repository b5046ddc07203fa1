/*
 * Stores one chat message sent by POST. The request must belong to an existing session; then the
 * sender ID, sender name, text and recipient ID are read from parameters, and one row is inserted
 * into the messages table together with the current time, after which a plain confirmation is
 * returned. Without a session only an expiry notice is written and nothing is stored. GET requests
 * do nothing.
 */
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Servlet implementation class Messanger
 */
@WebServlet("/Messanger")
public class Messanger extends HttpServlet {
    private static final long serialVersionUID = 1L;

    /**
     * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse response)
     */
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        ;
    }

    /**
     * @see HttpServlet#doPost(HttpServletRequest request, HttpServletResponse response)
     */
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        PrintWriter out = response.getWriter();
        // Passing false means no new session is created, so a client without a live session takes
        // the expiry branch.
        HttpSession session = request.getSession(false);
        if(session == null){
            out.print("<strong> your session has been expired <br> plese login again </strong>");
        }
        else {
            // Each of the four parameters must be present; a missing one makes toString throw
            // NullPointerException before the insert.
            String userID = request.getParameter("userID").toString().trim();
            String username = request.getParameter("username").toString().trim();
            String message = request.getParameter("message").toString().trim();
            String touserID = request.getParameter("touserID").toString().trim();

            try (Connection conn = new DBConnection().Connectat3306()) {
                String query = "INSERT INTO development_chatapp.messages(userID, username, message, touserID, DateTime) VALUES (?, ?, ?, ?, ?);";
                PreparedStatement preparedStmt = conn.prepareStatement(query);
                preparedStmt.setString (1,userID+"");
                preparedStmt.setString (2,username+"");
                preparedStmt.setString (3,message+"");
                preparedStmt.setString (4,touserID+"");
                // The time is stored as the text from Date.toString in the server's default time
                // zone, the same column the history servlets later print as is.
                preparedStmt.setString (5,new Date()+"");
                preparedStmt.execute();
                out.print("Message sent to "+touserID);
                conn.close();
            } catch (Exception e) {
                // The exception message goes to the server's error stream before the 500 status is
                // sent.
                System.err.println("Got an exception!");
                System.err.println(e.getMessage());
                response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            }
        }
    }

}
