// Stand-in for the Cerberus web service (stubs/): answers cerberus.api.Api's GET index.php?method=M&name=value...
// with the XML that Api parses, on 127.0.0.1. Its state lives in memory while it runs.
// Start: java -cp stubs/target/stubs-1.0.jar standin.CerberusService PORT
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class CerberusService implements Runnable {

    private static final List<String> TYPES = Arrays.asList("ban", "mute", "jail", "kick", "unban", "unmute", "unjail");
    private static final List<String> ANSWERS = Arrays.asList("Banned", "Muted", "Jail", "Kicked", "UnBan", "UnMute", "UnJail");

    private final ServerSocket socket;
    /** token: server id */
    private final Map<String, String> servers = new HashMap<String, String>();
    /** "type uuid": token of each server where it stands: who recorded it */
    private final Map<String, Map<String, String>> standing = new HashMap<String, Map<String, String>>();
    /** "type uuid token": who lifted it (the uuids that Api sends) */
    private final Map<String, String> lifted = new HashMap<String, String>();

    public CerberusService(int port) throws IOException {
        socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    @Override
    public void run() {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                try {
                    serve(client);
                } finally {
                    client.close();
                }
            } catch (IOException e) {
                System.out.println("[service] " + e);
            }
        }
    }

    private void serve(Socket client) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8"));
        String request = in.readLine();
        String header = in.readLine();
        while (header != null && !header.isEmpty()) {
            header = in.readLine();
        }
        String target = request.split(" ")[1];
        String query = target.substring(target.indexOf('?') + 1);
        System.out.println("[service] " + query);
        byte[] body = answer(query).getBytes("UTF-8");
        OutputStream out = client.getOutputStream();
        out.write(("HTTP/1.0 200 OK\r\nContent-Type: text/xml\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
        out.write(body);
        out.flush();
    }

    /** The parameters arrive as Api sends them: URL-encoded, spaces as "-". */
    synchronized String answer(String query) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : query.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                params.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        String method = params.get("method");
        String token = params.get("token");
        if ("OnNewServerRegister".equals(method)) {
            token = UUID.randomUUID().toString();
            servers.put(token, params.get("sid"));
            return success(method, "Token", token);
        }
        if (!"onAsyncPlayerLoginEvent".equals(method) && !"onPlayerCommandPreprocessEvent".equals(method)) {
            return failed(method, 1, "Unknown method");
        }
        if (!servers.containsKey(token)) {
            return failed(method, 2, "Unknown token");
        }
        if (method.equals("onAsyncPlayerLoginEvent")) {
            Map<String, String> bans = standing.get("ban " + params.get("uuid"));
            int level = Math.min(bans == null ? 0 : bans.size(), 4);
            return success(method, "Level", String.valueOf(level), "Kick", level > Integer.parseInt(params.get("level")) ? "1" : "0");
        }
        String type = params.get("type");
        if (!TYPES.contains(type)) {
            return failed(method, 3, "Unknown type");
        }
        String answer = ANSWERS.get(TYPES.indexOf(type));
        if (type.equals("kick")) {
            return success(method, answer, "1");
        }
        String sanction = (type.startsWith("un") ? type.substring(2) : type) + " " + params.get("uuidp");
        if (!standing.containsKey(sanction)) {
            standing.put(sanction, new HashMap<String, String>());
        }
        Map<String, String> where = standing.get(sanction);
        if (!type.startsWith("un")) {
            if (where.containsKey(token)) {
                return success(method, answer, "2", "Sender", where.get(token));
            }
            where.put(token, params.get("sender"));
            lifted.remove(sanction + " " + token);
            return success(method, answer, "1");
        }
        if (where.containsKey(token)) {
            where.remove(token);
            lifted.put(sanction + " " + token, params.get("uuids"));
            return success(method, answer, "1");
        }
        String lifter = lifted.get(sanction + " " + token);
        return lifter == null ? success(method, answer, "0") : success(method, answer, "2", "Sender", lifter);
    }

    private static String success(String method, String... response) {
        StringBuilder xml = new StringBuilder("<cerberus><status>success</status><" + method + "><response>");
        for (int i = 0; i < response.length; i += 2) {
            xml.append('<').append(response[i]).append('>').append(response[i + 1]).append("</").append(response[i]).append('>');
        }
        return xml.append("</response></").append(method).append("></cerberus>").toString();
    }

    private static String failed(String method, int code, String message) {
        return "<cerberus><status>failed</status><error><" + method + "><code>" + code + "</code><message>" + message
                + "</message></" + method + "></error></cerberus>";
    }

    public static void main(String[] args) throws IOException {
        CerberusService service = new CerberusService(Integer.parseInt(args[0]));
        System.out.println("[service] Cerberus service stand-in on 127.0.0.1:" + service.getPort());
        service.run();
    }
}
