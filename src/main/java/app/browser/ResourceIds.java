package app.browser;

abstract public class ResourceIds {
   public static final int[] ids = new int[]
   {
      2130903177, 
      2130903231, 
      2130903258, 
      2130903259, 
      2130903260, 
      2130903261, 
      2130903285, 
      2130903338, 
      2130903339
   };
}
