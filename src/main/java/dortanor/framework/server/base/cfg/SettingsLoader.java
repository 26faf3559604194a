package dortanor.framework.server.base.cfg;

public interface SettingsLoader {
  
  /**
   * Type-safe tag for loader kinds; the private constructor means only the constants below exist.
   */
  public static class TYPE {
    String _loaderType; 
    private TYPE(String loaderType) {
      _loaderType = loaderType; 
    }
    public String toString() {
      return _loaderType; 
    }
    /**
     * The ID is the hash of the type name, so two types with equal names share an ID, and distinct
     * names could collide.
     */
    public int getID() {
      return _loaderType.hashCode(); 
    }
  }
  
  /**
   * Properties file settings loader type.
   */
  public static TYPE PROPERTIES_FILE_SETTINGS_LOADER = new TYPE("PROPERTIES_FILE_SETTINGS_LOADER"); 
  
  /**
   * Topaz settings loader type.
   */
  public static TYPE TOPAZ_SETTINGS_LOADER  = new TYPE("TOPAZ_SETTINGS_LOADER"); 
  
  /**
   * Returns {@link SettingsReader} instance contains all loaded properties. 
   * 
   * To create new properties reader the {@link SettingsLoader} can use {@link dortanor.framework.server.base.cfg.impl.MamSettingsFactory#createSettings(java.util.Properties, boolean)} 
   * or {@link dortanor.framework.server.base.cfg.impl.MamSettingsFactory#createSettings(java.util.Properties, String, boolean)} methods
   * @return {@link SettingsReader} contains loaded properties.  
   */
  public SettingsReader loadSettingsReader();

}
