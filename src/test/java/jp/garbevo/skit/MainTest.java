package jp.garbevo.skit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.MenuItem;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;
import java.util.logging.LogManager;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Main, started in a process of its own from a working directory with the images,
 * under the virtual display with Debian's trayer as tray host, listens on port 4910 and puts its
 * icon in the tray; the icon's OPEN opens a session through DummyClient, which prints the reply
 * (Ctrl+Q closes it), and EXIT ends the process.
 */
public class MainTest {

    @Test
    public void startListensWithATrayIconWhoseOpenAndExitWork() throws Exception {
        Path cwd = Files.createDirectories(Files.createTempDirectory("start").resolve("a/b/c/skit"));
        Files.createSymbolicLink(cwd.resolve("images"), Paths.get("images").toAbsolutePath());
        Process trayer = new ProcessBuilder("trayer").start();
        Thread.sleep(1000);
        Process child = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), MainTest.class.getName())
                .directory(cwd.toFile()).redirectErrorStream(true).redirectOutput(cwd.resolve("log").toFile()).start();
        try {
            assertTrue(child.waitFor(60, TimeUnit.SECONDS));
            assertEquals(0, child.exitValue());
            String log = Files.readString(cwd.resolve("log"));
            assertTrue(log, log.contains("listening\ntray icons: 1\n") && log.contains("<skit></skit>"));
            assertTrue(log, !log.contains("Exception"));
        } finally {
            child.destroyForcibly();
            trayer.destroy();
        }
    }

    /**
     * From a working directory two levels below the root, the log goes to the root.
     */
    @Test
    public void theLogGoesToTheRootFromAShallowWorkingDirectory() throws Exception {
        Path cwd = Files.createTempDirectory(Paths.get("/tmp"), "log");
        Process child = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), MainTest.class.getName(), "log")
                .directory(cwd.toFile()).redirectErrorStream(true).start();
        assertEquals("/SKITErrorMessage%u.log", new String(child.getInputStream().readAllBytes()).trim());
    }

    /**
     * The started process: Main, then the tray menu's OPEN, Ctrl+Q on the session and EXIT; with
     * an argument, only the logging configuration, whose log file pattern it prints.
     */
    public static void main(String[] _args) throws Exception {
        if (_args.length > 0) {
            SKITLogger.configure();
            System.out.println(LogManager.getLogManager().getProperty("java.util.logging.FileHandler.pattern"));
            return;
        }
        Thread main = new Thread(() -> Main.main(_args));
        main.setDaemon(true);
        main.start();
        for (boolean listening = false; !listening; Thread.sleep(100)) {
            try (ServerSocket taken = new ServerSocket(4910)) {
                listening = false;
            } catch (IOException ex) {
                listening = true;
            }
        }
        System.out.println("listening");
        TrayIcon[] icons = {};
        for (int wait = 0; wait < 50 && icons.length == 0; wait++) {
            Thread.sleep(100);
            icons = SystemTray.getSystemTray().getTrayIcons();
        }
        System.out.println("tray icons: " + icons.length);
        click(icons[0].getPopupMenu().getItem(0));
        SKITPanel panel = null;
        while (panel == null) {
            Thread.sleep(100);
            for (Frame frame : Frame.getFrames()) {
                if (frame instanceof JFrame && frame.isVisible() && ((JFrame) frame).getContentPane().getComponentCount() > 0) {
                    panel = (SKITPanel) ((JFrame) frame).getContentPane().getComponent(0);
                }
            }
        }
        SKITPanel session = panel;
        SwingUtilities.invokeAndWait(() -> session.dispatchEvent(new KeyEvent(session, KeyEvent.KEY_PRESSED,
                System.currentTimeMillis(), KeyEvent.CTRL_DOWN_MASK, KeyEvent.VK_Q, KeyEvent.CHAR_UNDEFINED)));
        Thread.sleep(1000);
        click(icons[0].getPopupMenu().getItem(1));
    }

    private static void click(MenuItem _item) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (java.awt.event.ActionListener listener : _item.getActionListeners()) {
                listener.actionPerformed(new ActionEvent(_item, ActionEvent.ACTION_PERFORMED, _item.getLabel()));
            }
        });
    }
}
