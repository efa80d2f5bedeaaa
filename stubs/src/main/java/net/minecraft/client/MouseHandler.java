// Stand-in for Minecraft's MouseHandler: which mouse buttons are held, from the window's button events.
package net.minecraft.client;

public class MouseHandler {
    private boolean isLeftPressed;
    private boolean isRightPressed;

    /** A button event: button 0 is the left, 1 the right; action 1 presses, 0 releases. */
    public void onPress(long window, int button, int action, int modifiers) {
        // The window argument is ignored; Minecraft's handler drops events from other windows.
        boolean pressed = action == 1;
        if (button == 0) {
            isLeftPressed = pressed;
        } else if (button == 1) {
            isRightPressed = pressed;
        }
    }

    public boolean isLeftPressed() {
        return isLeftPressed;
    }

    public boolean isRightPressed() {
        return isRightPressed;
    }
}
