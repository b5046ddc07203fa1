/*
 * Runs ChatpageServlet, FullChatHistory, LiveChat and Messanger against the development_chatapp
 * database, seeding three users with negative ids before each test and deleting their rows
 * afterwards. The post helper drives a servlet through service() with mocked request and response
 * and returns the text it wrote. The say helper fills the history through Messanger, and count
 * reads one integer from a query.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The four servlets against the MariaDB server that .ci/run starts, with the schema loaded.
 * Uses the user ids -1 to -3, which the schema never hands out, and removes their rows afterwards.
 */
public class ChatServletsTest {

    Connection con;

    @Before
    public void setUp() throws Exception {
        // DBConnection builds the URL from the db.* system properties, so the tests follow the
        // same host, port and credentials as the servlets.
        con = new DBConnection().ConnectWithDatabase("development_chatapp");
        // Clearing first removes rows left by a run that stopped before @After, so the insert does
        // not collide with existing negative ids.
        tearDown();
        con.createStatement().execute("INSERT INTO users(userID, username) VALUES (-1, 'alice'), (-2, 'bob'), (-3, 'carol')");
    }

    @After
    public void tearDown() throws Exception {
        // Messages sent by or to the test users are deleted before the users themselves.
        con.createStatement().execute("DELETE FROM messages WHERE userID < 0 OR touserID < 0");
        con.createStatement().execute("DELETE FROM users WHERE userID < 0");
    }

    String post(HttpServlet servlet, Map<String, String> params, HttpSession session) throws Exception {
        HttpServletRequest request = mock(HttpServletRequest.class);
        // Parameters missing from the map stay unstubbed, so getParameter returns Mockito's
        // default of null for them.
        params.forEach((name, value) -> when(request.getParameter(name)).thenReturn(value));
        when(request.getMethod()).thenReturn("POST");
        // A null session stands for a request with no existing session, because getSession(false)
        // never creates one.
        when(request.getSession(false)).thenReturn(session);
        HttpServletResponse response = mock(HttpServletResponse.class);
        StringWriter body = new StringWriter();
        when(response.getWriter()).thenReturn(new PrintWriter(body));
        // service() dispatches on getMethod(), so the POST stub routes the call to doPost.
        servlet.service(request, response);
        return body.toString();
    }

    void say(int from, int to, String message) throws Exception {
        // Each call gets a fresh mocked session, so the send is accepted, and the username is "u"
        // plus the id, for example u-1.
        post(new Messanger(), Map.of("userID", "" + from, "username", "u" + from, "message", message, "touserID", "" + to), mock(HttpSession.class));
    }

    int count(String sql) throws Exception {
        ResultSet rs = con.createStatement().executeQuery(sql);
        rs.next();
        return rs.getInt(1);
    }

    @Test
    public void listsEveryUserAsAnOption() throws Exception {
        con.createStatement().execute("UPDATE users SET username = 'Tom & Jerry' WHERE userID = -3");
        String options = post(new ChatpageServlet(), Map.of(), null);
        assertTrue(options.startsWith("<option value=0 selected> please select a user </option>"));
        assertTrue(options.contains("<option value=-2 id=u-2 > bob </option>"));
        assertTrue(options.contains("<option value=-3 id=u-3 > Tom &amp; Jerry </option>"));
        // The placeholder adds one option beyond the users. Splitting on "<option " yields one
        // more piece than there are matches, hence the minus one: three users give four options.
        assertEquals(count("SELECT COUNT(*) FROM users") + 1, options.split("<option ").length - 1);
    }

    @Test
    public void fullHistoryShowsAllMessagesBetweenTheTwo() throws Exception {
        say(-1, -2, "hi bob");
        say(-2, -1, "hi alice");
        say(-3, -1, "from carol");
        say(-1, -3, "to carol");
        say(-2, -1, "1 < 2");
        String history = post(new FullChatHistory(), Map.of("u1", "-1", "u2", "-2"), null);
        // Only three of the five messages are between -1 and -2.
        assertEquals(3, history.split("direct-chat-msg ").length - 1);
        assertTrue(history.contains("> 1 &lt; 2 </div>"));
        assertTrue(history.matches(".*msg left>.*u-1.* hi bob .*msg right>.*u-2.* hi alice .*"));
        assertTrue(!history.contains("carol"));
    }

    @Test
    public void liveChatShowsTheLastFourOldestFirst() throws Exception {
        for (int i = 1; i <= 6; i++) {
            // Odd i is sent from -1 to -2 and even i from -2 to -1, so m1 to m6 alternate between
            // the two users.
            say(i % 2 == 0 ? -2 : -1, i % 2 == 0 ? -1 : -2, "m" + i + " <3");
        }
        String live = post(new LiveChat(), Map.of("u1", "-1", "u2", "-2"), null);
        assertEquals(4, live.split("direct-chat-msg ").length - 1);
        assertTrue(live.matches(".* m3 .* m4 .* m5 .* m6 .*"));
        assertTrue(!live.contains(" m2 "));
        assertTrue(live.contains(" m6 &lt;3 </div>"));
    }

    @Test
    public void sendStoresTheMessageOnlyWithASession() throws Exception {
        Map<String, String> params = Map.of("userID", "-1", "username", "alice", "message", " hello ", "touserID", "-2");
        // Without a session nothing is stored, which the next count confirms.
        assertTrue(post(new Messanger(), params, null).contains("your session has been expired"));
        assertEquals(0, count("SELECT COUNT(*) FROM messages WHERE userID = -1"));

        assertEquals("Message sent to -2", post(new Messanger(), params, mock(HttpSession.class)));
        // The stored text is "hello" without the surrounding spaces, and DateTime must be filled
        // in.
        assertEquals(1, count("SELECT COUNT(*) FROM messages WHERE userID = -1 AND username = 'alice'"
                + " AND message = 'hello' AND touserID = -2 AND DateTime <> ''"));
    }
}
