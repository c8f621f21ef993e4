package com.quavinix.common;

import java.awt.Window;

/**
 * <p>Static methods to manipulate frames and other windows.
 */
public class FrameUtil {
   private FrameUtil() {
      // Not to be instantiated
   }
   /**
    * Move the given window to the middle of the screen
    * @param frame {@code Window}; its size must already be set, for example by {@code pack()}
    */
   public static void centerFrameOnScreen(Window frame) {
      // With no component to place it against, the window is centred on the screen.
      frame.setLocationRelativeTo(null);
   }
}
