package br.org.fentelio;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JWindow;

/**
 * Plain window with the program's title, shown for a given time before the main window is built.
 */
public class SplashScreen extends JWindow
{
    private int duration;

    public SplashScreen(int duration)
    {
        this.duration = duration;
        JLabel title = new JLabel("PInE - Processamento de Imagem na Escola", JLabel.CENTER);
        title.setFont(title.getFont().deriveFont(Font.BOLD, 20f));
        title.setBorder(BorderFactory.createEmptyBorder(60, 40, 60, 40));
        getContentPane().add(title, BorderLayout.CENTER);
        pack();
        setLocationRelativeTo(null);
    }

    //mostra a janela pelo tempo dado e depois a fecha; o programa continua
    public void showSplashAndExit()
    {
        setVisible(true);
        try
        {
            Thread.sleep(duration);
        }
        catch(InterruptedException e)
        {
        }
        setVisible(false);
        dispose();
    }
}
