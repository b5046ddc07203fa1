/*
 * Answers a POST with an HTML fragment of option elements, one for each row of the users table,
 * followed by nothing else, so a page can drop it straight into a user drop-down. A placeholder
 * option comes first, then one option for each user in the order the query returns them. GET
 * requests get an empty response because doGet does nothing.
 */
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.owasp.encoder.Encode;

/**
 * Servlet implementation class ChatpageServlet
 */
@WebServlet("/ChatpageServlet")
public class ChatpageServlet extends HttpServlet {
    private static final long serialVersionUID = 1L;

    int i=1 ;
    String ResponseHTML ="";
    /**
     * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse response)
     */
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

    }

    /**
     * @see HttpServlet#doPost(HttpServletRequest request, HttpServletResponse response)
     */
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String userArray = "";
       PrintWriter out = response.getWriter();

      // The connection is opened in try-with-resources, so it is closed when the block ends even
      // if the query throws.
      try (Connection con = new DBConnection().ConnectWithDatabase("development_chatapp")) {
          Statement stmt = con.createStatement();
          // A plain Statement is enough here because the query text contains no request input.
          ResultSet rs = stmt.executeQuery("select userID,username from development_chatapp.users;");
          // The placeholder is marked selected with value 0, so the drop-down starts with no real
          // user chosen.
          userArray +="<option value=0 selected> please select a user </option>";
          while(rs.next())
          {
              // Example: a row with userID 7 and username Ann yields an option with value=7, id=u7
              // and the text Ann; only the username is passed through Encode.forHtml.
              userArray += "<option value="+rs.getString(1)+" id=u"+rs.getString(1)+" > "+Encode.forHtml(rs.getString(2))+" </option>";
          }
          con.close();
      }catch(Exception e){ response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR); }
        out.print(userArray);
        out.close();
    }


}
