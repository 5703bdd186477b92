package IxnoRen;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Starts the stand-in store (stubs/WooCommerceStore.java) on a free port for a test class and
 * collects the request lines it prints ("METHOD PATH[?QUERY]").
 */
public class TestStore {
  public static final String KEY = fromData("consumer_key");
  public static final String SECRET = fromData("consumer_secret");

  private final Process process;
  private final int port;
  private final List<String> lines = new ArrayList<String>();
  private int marks = 0;

  public TestStore() throws IOException {
    String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
    process = new ProcessBuilder(java, "stubs/WooCommerceStore.java", "--port", "0").redirectError(ProcessBuilder.Redirect.INHERIT).start();
    BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
    String first = out.readLine();
    if (first == null || !first.startsWith("listening on ")) {
      process.destroy();
      throw new IOException("the store did not start: " + first);
    }
    port = Integer.parseInt(first.substring("listening on ".length()).trim());
    Thread reader = new Thread(() -> {
      try {
        for (String line; (line = out.readLine()) != null; ) {
          synchronized (lines) {
            lines.add(line);
            lines.notifyAll();
          }
        }
      } catch (IOException e) {
        // the store stopped
      }
    });
    reader.setDaemon(true);
    reader.start();
  }

  public String url() {
    return "http://127.0.0.1:" + port + "/";
  }

  /** The JDBC URL of the store with its key and secret. */
  public String jdbcUrl() {
    return "jdbc:woocommerce:URL=" + url() + ";ConsumerKey=" + KEY + ";ConsumerSecret=" + SECRET + ";";
  }

  /**
   * The request lines printed since the last call. A marker request is sent and waited for: the
   * store prints its lines in order, so every earlier request has been read once it arrives.
   */
  public List<String> requests() throws IOException, InterruptedException {
    String mark = "GET /test-store-mark-" + (++marks);
    HttpURLConnection http = (HttpURLConnection)new URL(url() + mark.substring(5)).openConnection();
    http.getResponseCode();
    http.disconnect();
    synchronized (lines) {
      long end = System.currentTimeMillis() + 10000;
      while (!lines.contains(mark) && System.currentTimeMillis() < end) {
        lines.wait(100);
      }
      List<String> res = new ArrayList<String>(lines.subList(0, Math.max(0, lines.indexOf(mark))));
      lines.clear();
      return res;
    }
  }

  public void stop() {
    process.destroy();
  }

  private static String fromData(String name) {
    try {
      String data = Files.readString(new File("stubs/store.json").toPath());
      Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(data);
      return m.find() ? m.group(1) : null;
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }
}
