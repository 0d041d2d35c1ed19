/*
 * Runs a single-instance server on a fixed local port and shows one undecorated, always-on-top
 * frame for all connections. Each accepted connection is read by XMLServer into viewport and
 * model-space info on the main thread. The Swing event thread then builds a SKITPanel from that
 * info and shows it in the frame, sized to the viewport. The tray icon's OPEN item connects back
 * to the same port through DummyClient, so the server loop treats it as one more connection. EXIT
 * ends the process.
 */
package jp.garbevo.skit;

import java.awt.AWTException;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class Main
{
    /**
     * Shared by the server socket and the OPEN menu's client socket. A second instance cannot bind
     * this port and exits with status 1.
     */
    private static final int SKIT_PORT_NUM = 4910;
    /**
     * Screen resolution in dots per inch, read once when the class loads and reused for every
     * panel and grid size.
     */
    private static final double PPI;
    /**
     * Used as centimetres in the OPEN handler, which divides by 2.54 cm per inch to get a grid
     * step in pixels.
     */
    private static final double GRID_SIZE = 1.0d;

    static
    {
        PPI = Toolkit.getDefaultToolkit().getScreenResolution();
    }

    public static void main(String[] args)
    {
        SKITLogger.configure();

        // The frame is created here but configured on the event thread. invokeLater runs in order,
        // so this setup runs before any queued runnable that shows the frame.
        final JFrame frame = new JFrame("SKIT");
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                frame.setUndecorated(true);
                frame.setAlwaysOnTop(true);
                frame.setFocusable(false);
            }
        });

        ServerSocket server = null;
        try
        {
            // A bind failure is fatal: it logs and exits before the tray exists.
            server = new ServerSocket(SKIT_PORT_NUM);
        }
        catch (IOException ex)
        {
            Logger.getLogger(Main.class.getName()).log(Level.SEVERE, null, ex);
            System.exit(1);
        }

        // Created only after the port is bound, so the OPEN item always has a listener to connect
        // to.
        createTaskTray();

        // Never ends on its own; only System.exit in the bind failure or the EXIT menu stops the
        // process.
        for (;;)
        {
            try
            {
                Socket socket = server.accept();
                final XMLServer xmlServer = new XMLServer(socket);
                final ViewportInfo vi = new ViewportInfo();
                final ModelSpaceInfo mi = new ModelSpaceInfo();
                // Runs on the main thread, so the next accept happens only after receive returns.
                xmlServer.receive(vi, mi);
                SwingUtilities.invokeLater(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            SKITPanel panel = SKITPanel.create(PPI, xmlServer, mi, vi);
                            panel.setFocusable(true);
                            panel.requestFocusInWindow();
                            // Each successful connection adds its panel to the one shared frame.
                            frame.add(panel);
                            frame.setBounds(vi.X(), vi.Y(), vi.width(), vi.height());
                            // pack sizes the frame to its contents' preferred size after
                            // setBounds, keeping the location set from the viewport.
                            frame.pack();
                            frame.setVisible(true);
                        }
                        catch (AWTException ex)
                        {
                            // On failure the frame is hidden and its content emptied before
                            // logging; the root pane stays for later panels.
                            frame.setVisible(false);
                            frame.getContentPane().removeAll();
                            Logger.getLogger(Main.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                });
            }
            catch (IOException ex)
            {
                // A failed accept or receive is logged and the loop goes on to the next
                // connection.
                Logger.getLogger(Main.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * All tray work is queued onto the event thread.
     */
    private static void createTaskTray()
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                SystemTray tray = SystemTray.getSystemTray();
                PopupMenu popup = new PopupMenu();

                MenuItem openMenu = new MenuItem("OPEN");
                openMenu.addActionListener(new ActionListener()
                {
                    @Override
                    public void actionPerformed(ActionEvent _event)
                    {
                        Socket socket = null;
                        try
                        {
                            socket = new Socket("localhost", SKIT_PORT_NUM);
                            DummyClient client = new DummyClient(socket);
                            // Converts 1 cm to pixels, e.g. 96 PPI gives 96 × 1.0 / 2.54 ≈ 37.8
                            // pixels.
                            double gridSize = PPI * GRID_SIZE/2.54d;
                            client.sendDummyInfo(gridSize);
                            // The client runs on its own thread once the grid size is sent,
                            // leaving the menu handler free.
                            new Thread(client).start();
                        }
                        catch (IOException ex)
                        {
                            Logger.getLogger(Main.class.getName()).log(Level.SEVERE, null, ex);
                            // The socket is non-null only when the failure came after it
                            // connected, e.g. in DummyClient or sendDummyInfo, and it is closed
                            // then.
                            if (socket != null)
                            {
                                try
                                {
                                    socket.close();
                                }
                                catch (IOException ignore)
                                {}
                            }
                        }
                    }
                });

                MenuItem exitMenu = new MenuItem("EXIT");
                exitMenu.addActionListener(new ActionListener()
                {
                    @Override
                    public void actionPerformed(ActionEvent _event)
                    {
                        System.exit(0);
                    }
                });

                popup.add(openMenu);
                popup.add(exitMenu);

                Image image = null;
                // Keeps the first word of the OS name, e.g. "Mac OS X" gives "Mac". OS.valueOf
                // throws IllegalArgumentException for a word that matches no constant.
                String osName = System.getProperty("os.name").split(" ")[0];
                switch (OS.valueOf(osName))
                {
                    case Mac:
                        // The parent of "<working dir>/." is the working directory itself, so /app
                        // gives /app/images/favicon.png as an absolute path.
                        String currentPath = new File(".").getAbsoluteFile().getParent();
                        image = new ImageIcon(currentPath + File.separator
                                                         + "images" + File.separator
                                                         + "favicon.png").getImage();
                        break;

                    case Linux:
                        image = (new ImageIcon("images" + File.separator
                                                        + "favicon.png")).getImage();
                        break;

                    case Windows:
                        image = (new ImageIcon("images" + File.separator
                                                        + "favicon.png")).getImage();
                        break;

                    default:
                        System.out.println("Unsupported OS");
                        break;
                }

                TrayIcon icon = new TrayIcon(image, "SKIT", popup);
                icon.setImageAutoSize(true);

                try
                {
                    // If adding fails, the icon and its OPEN and EXIT items are not available.
                    tray.add(icon);
                }
                catch (AWTException _e)
                {
                    Logger.getLogger(Main.class.getName()).log(Level.SEVERE, null, _e);
                }
            }
        });
    }

    /**
     * Constant names must match the first word of os.name exactly, case included.
     */
    private static enum OS
    {
        Windows,
        Linux,
        Mac;
    }
}
