/*
 * Holds the SFTP target for publishing results. The no-argument form starts with empty strings and
 * port 22, the usual SSH port.
 */
package fr.ixvetec.core;

/**
 * Where the HTML results are published (SFTP).
 */
public class PublicationSettings {

    private String _host = "";
    private int _port = 22;
    private String _login = "";
    private String _password = "";
    private String _remoteDirectory = "";

    public PublicationSettings() {
    }

    public PublicationSettings(final String host, final int port, final String login, final String password,
                               final String remoteDirectory) {
        _host = host;
        _port = port;
        _login = login;
        _password = password;
        _remoteDirectory = remoteDirectory;
    }

    public String getHost() {
        return _host;
    }

    public int getPort() {
        return _port;
    }

    public String getLogin() {
        return _login;
    }

    public String getPassword() {
        return _password;
    }

    public String getRemoteDirectory() {
        return _remoteDirectory;
    }

    /**
     * Only host, login and password are checked, so an empty remote directory still passes.
     */
    public boolean hasEmptyParameters() {
        return _host.isEmpty() || _login.isEmpty() || _password.isEmpty();
    }

    /**
     * Copies the other settings' values into these ones.
     */
    public void save(final PublicationSettings other) {
        // Values are copied field by field, so any object that already holds this instance, such
        // as GlobalSettings, sees the new values.
        _host = other._host;
        _port = other._port;
        _login = other._login;
        _password = other._password;
        _remoteDirectory = other._remoteDirectory;
    }
}
