/*
 * Renders the whole stored conversation between two users as chat-bubble HTML for a POST carrying
 * their IDs as u1 and u2. One prepared query selects every message whose sender is u1 or u2 and
 * whose recipient is u1 or u2, and each row is turned into a markup block by comparing its sender
 * ID with u1 and then u2. Rows appear in whatever order the database returns them, since the query
 * has no ORDER BY. LiveChat builds identical blocks for only the latest four messages.
 */
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.owasp.encoder.Encode;

@WebServlet("/FullChatHistory")
public class FullChatHistory extends HttpServlet {
    private static final long serialVersionUID = 1L;

    /**
     * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse response)
     */
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

    }

    /**
     * @see HttpServlet#doPost(HttpServletRequest request, HttpServletResponse response)
     */
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        PrintWriter out = response.getWriter();

        String chatHistory = new String();
        // A missing u1 or u2 parameter makes getParameter return null, so toString throws
        // NullPointerException here, before any database work.
        String u1 = request.getParameter("u1").toString().trim();
        String u2 = request.getParameter("u2").toString().trim();
        try (Connection con = new DBConnection().ConnectWithDatabase("development_chatapp")) {
            PreparedStatement stmt = con.prepareStatement("select username , message , DateTime ,userID " +
                    " from development_chatapp.messages" +
                    " where (messages.userID = ? or messages.userID = ?)" +
                    "  and (messages.touserID  = ? or messages.touserID  = ?);");
            // Placeholders 1 and 2 restrict the sender and 3 and 4 the recipient, so with u1=3 and
            // u2=5 rows 3 to 5, 5 to 3, 3 to 3 and 5 to 5 all match.
            stmt.setString(1, u1);
            stmt.setString(2, u2);
            stmt.setString(3, u1);
            stmt.setString(4, u2);
            ResultSet rs = stmt.executeQuery();

            while(rs.next())
            {

                // Column 4 is the sender ID, compared as text with the trimmed parameter; u1's
                // messages become left-aligned blocks with the first avatar image.
                if( rs.getString(4).equals(u1) )
                {
                    chatHistory += "<div class=direct-chat-msg left>";
                    chatHistory +="<div class=direct-chat-info clearfix>";
                    chatHistory +="<span class=direct-chat-name pull-left>"+Encode.forHtml(rs.getString(1))+"</span>";
                    // The timestamp is written as the stored text, unlike the name and message,
                    // which are HTML-encoded.
                    chatHistory +="<span class=direct-chat-timestamp pull-right>"+rs.getString(3)+"</span>";
                    chatHistory +="</div>";
                    chatHistory += "<img class=direct-chat-img src=https://bootdey.com/img/Content/user_1.jpg alt=Message User Image>";
                    chatHistory += "<div class=direct-chat-text> "+Encode.forHtml(rs.getString(2))+" </div>      <br> </div>";
                }

                else if( rs.getString(4).equals(u2) )
                {

                    chatHistory += "<div class=direct-chat-msg right>";
                    chatHistory +="<div class=direct-chat-info clearfix>";
                    chatHistory +="<span class=direct-chat-name pull-right>"+Encode.forHtml(rs.getString(1))+"</span>";
                    chatHistory +="<span class=direct-chat-timestamp pull-left>"+rs.getString(3)+"</span>";
                    chatHistory +="</div>";
                    chatHistory += "<img class=direct-chat-img src=https://bootdey.com/img/Content/user_2.jpg alt=Message User Image>";
                    chatHistory += "<div class=direct-chat-text> "+Encode.forHtml(rs.getString(2))+" </div>      <br> </div>";
                }
            }
            con.close();
        }catch (Exception e){ response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR); }
        // With no matching rows chatHistory is still the empty string, so an empty body is sent.
        out.print(""+chatHistory);
    }


}
