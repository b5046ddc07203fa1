<%@ page contentType="text/html; charset=UTF-8" session="true" %>
<!DOCTYPE html>
<html>
<head><title>Chat</title></head>
<body>
<h1>Chat</h1>
<p>me <select id="me" onchange="showLive()"></select> to <select id="to" onchange="showLive()"></select></p>
<div id="chat"></div>
<p><input id="message" size="60"> <button onclick="send()">Send</button> <span id="answer"></span></p>
<p><button onclick="showHistory()">full history</button></p>
<div id="history"></div>
<script>
    var me = document.getElementById("me"), to = document.getElementById("to");

    function post(servlet, params) {
        return fetch(servlet, {method: "POST", body: new URLSearchParams(params)}).then(function (r) { return r.text(); });
    }

    function show(servlet, box) {
        if (me.value != 0 && to.value != 0) {
            post(servlet, {u1: me.value, u2: to.value}).then(function (html) { document.getElementById(box).innerHTML = html; });
        }
    }

    function showLive() { show("LiveChat", "chat"); }

    function showHistory() { show("FullChatHistory", "history"); }

    function send() {
        post("Messanger", {userID: me.value, username: me.options[me.selectedIndex].text.trim(),
                message: document.getElementById("message").value, touserID: to.value})
            .then(function (answer) { document.getElementById("answer").innerHTML = answer; showLive(); });
    }

    post("ChatpageServlet", {}).then(function (options) { me.innerHTML = to.innerHTML = options; });
    setInterval(showLive, 3000);
</script>
</body>
</html>
