package dortanor.server.correlation.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * Job 8, SaveCorrelation tool: with no correlation manager bean to reach (no naming service runs
 * here), the tool reports the failure and ends normally instead of saving.
 */
public class SaveCorrelationTest {

  @Test(timeout = 60000)
  public void reportsFailureWhenTheBeanCannotBeReached() {
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed, true));
    try {
      SaveCorrelation.main(new String[0]);
    } finally {
      System.setOut(out);
    }
    String text = printed.toString();
    assertTrue(text, text.contains("Start to save correlation"));
    assertTrue(text, text.contains("Failed to lookup for CorrelationManagerSessionHome"));
    assertTrue(text, text.contains("SaveCorrelation() failed"));
    assertFalse(text, text.contains("Correlation were saved properly"));
  }
}
