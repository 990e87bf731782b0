/*
 * Shows the splash screen, then opens the main window maximized and visible.
 */
package br.org.fentelio;

import javax.swing.JFrame;

public class Main {

    public static void main(String[] args) {
    	SplashScreen splash = new SplashScreen(3000);
    	splash.showSplashAndExit();
        GUI mg = new GUI();
        mg.setExtendedState(JFrame.MAXIMIZED_BOTH);
        mg.setVisible(true);
    }
}
