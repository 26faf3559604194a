package dortanor.framework.server.base;

/**
 * Interface for BL components. This interface should be implemented by
 * BL components that should be activated at start time of the server,
 * in order to perform initlization.<p>
 */
public interface Lifecycle {

   /**
    * Initializes the component at server startup.
    */
   void startUp();

   /**
    * Shutdowns whatever was initialized at server startup.
    */
   void shutdown();
}
