package de.norrolio.adminclient;

import de.norrolio.adminclient.gui.Admin_MainWindow;
import de.norrolio.signplus.client.businessModel.PropertyHandler;
import de.norrolio.signplus.client.businessModel.SB_Workspace;

import standin.server.StandInServer;

/**
 * Starts a fresh stand-in server on a free port, points the client's current workspace at it and
 * logs in as the stand-in's administrator, as the login dialog does.
 */
public final class StandInFixture {

    private StandInFixture() {
    }

    /** The running server; close it when the test class is done. */
    public static StandInServer start() throws Exception {
        // Port 0 lets the system pick a free port; getPort gives the one actually bound.
        StandInServer server = new StandInServer(0);
        server.start();
        int port = server.getPort();
        Admin_Workspace ws = workspace();
        // Only the connection port is overridden; every other property comes from the normal
        // handler.
        ws.ph = new PropertyHandler() {
            @Override
            public Object getPropertyDef(String key, int type, String section, Object def) {
                return "Connection".equals(section) && "Port".equals(key) ? Integer.valueOf(port)
                        : super.getPropertyDef(key, type, section, def);
            }
        };
        // The login comes after the handler is replaced, so it connects to this server's port.
        ws.login("admin", "admin".toCharArray());
        return server;
    }

    /** The main window as the program shows it after the login: its menu bar and actions are made once. */
    public static Admin_MainWindow mainWindow() throws Exception {
        return SwingSupport.onEdt(() -> {
            Admin_MainWindow window = Admin_MainWindow.getACInstance();
            // An existing menu bar shows initialize has already run, so it is not called twice.
            if (window.getRootPane().getJMenuBar() == null) {
                window.initialize();
            }
            return window;
        });
    }

    public static Admin_Workspace workspace() {
        return (Admin_Workspace) SB_Workspace.getCurrentWorkspace();
    }
}
