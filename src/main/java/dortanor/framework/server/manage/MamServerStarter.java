package dortanor.framework.server.manage;

/**
 * Starts the server un-controlled, so that startUp loads the default customer itself, keeps it
 * running until the process is stopped, and then shuts it down.
 */
public class MamServerStarter {

  public static void main(String[] args) throws InterruptedException {
    // Read by the MamServer constructor: "no" means no controller, so startUp loads the default customer.
    System.setProperty("cmdbIsControlled", "no");
    final MamServer server = MamServer.getInstance();
    server.startUp();
    Runtime.getRuntime().addShutdownHook(new Thread("MamServer shutdown") {
      public void run() {
        server.shutdown();
      }
    });
    Thread.currentThread().join();
  }
}
