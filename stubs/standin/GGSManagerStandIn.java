/*
 * STAND-IN for a GoldenGate manager, which these machines lack. A TCP server on the loopback
 * address that answers the console's command, database-command and batch requests with a reply
 * computed from the request, and gets and puts files under its home folder.
 *   mvn -q compile exec:java -Dexec.mainClass=standin.GGSManagerStandIn -Dexec.args="7809 target/gghome"
 * A request is an int count and that many UTF strings; the reply is a status (OK, NOTFOUND,
 * EXISTS, ERROR) and a text.
 */
package standin;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

public class GGSManagerStandIn extends Thread {
  private ServerSocket server;
  private File home;

  public GGSManagerStandIn(int port, File home) throws IOException {
    server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    this.home = home;
  }

  public int getPort() {
    return server.getLocalPort();
  }

  public static void main(String[] args) throws Exception {
    GGSManagerStandIn manager = new GGSManagerStandIn(Integer.parseInt(args[0]), new File(args[1]));
    System.out.println("GoldenGate manager stand-in on 127.0.0.1:" + manager.getPort() + ", home " + args[1]);
    manager.run();
  }

  public void run() {
    while (!server.isClosed()) {
      try {
        Socket socket = server.accept();
        try {
          DataInputStream in = new DataInputStream(socket.getInputStream());
          String[] request = new String[in.readInt()];
          for (int i = 0; i < request.length; i++) {
            request[i] = in.readUTF();
          }
          String[] reply;
          try {
            reply = answer(request);
          } catch (Exception e) {
            reply = new String[] {"ERROR", e.toString()};
          }
          DataOutputStream out = new DataOutputStream(socket.getOutputStream());
          out.writeUTF(reply[0]);
          out.writeUTF(reply[1]);
          out.flush();
        } finally {
          socket.close();
        }
      } catch (IOException e) {
        // a client that went away; the next one is served
      }
    }
  }

  public void close() throws IOException {
    server.close();
  }

  private String[] answer(String[] request) throws IOException {
    String verb = request[0];
    if (verb.equals("CMD")) {
      return new String[] {"OK", ggsci(request[1])};
    }
    if (verb.equals("DBCMD")) {
      return new String[] {"OK", "Logged in to " + request[2] + " as " + request[3] + ".\n" + ggsci(request[1])};
    }
    if (verb.equals("BATCH")) {
      StringBuffer replies = new StringBuffer();
      String[] commands = request[1].split("\n");
      for (int i = 0; i < commands.length; i++) {
        if (commands[i].trim().length() > 0) {
          replies.append(ggsci(commands[i])).append("\n");
        }
      }
      return new String[] {"OK", replies.toString()};
    }
    File file = new File(home, request[1]);
    if (verb.equals("GET")) {
      if (!file.isFile()) {
        return new String[] {"NOTFOUND", "No file " + request[1]};
      }
      return new String[] {"OK", new String(Files.readAllBytes(file.toPath()), "UTF-8")};
    }
    if (file.exists() && !Boolean.valueOf(request[3]).booleanValue()) {
      return new String[] {"EXISTS", "File " + request[1] + " exists"};
    }
    if (!file.getAbsoluteFile().getParentFile().isDirectory()) {
      return new String[] {"NOTFOUND", "No folder for " + request[1]};
    }
    Files.write(file.toPath(), request[2].getBytes("UTF-8"));
    return new String[] {"OK", ""};
  }

  private String ggsci(String command) {
    String verb = command.trim().split("\\s+")[0].toUpperCase();
    return "GGSCI> " + command.trim().replaceAll("(?i)password\\s+[^,\\s]+", "password ***") + "\n" + verb + " done.";
  }
}
