package fr.ixvetec.release;

import fr.ixvetec.utils.VersionComparator;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Asks the release server which tarballs it offers. Its answer lists file names, one per line.
 */
public final class ReleaseServerGateway {

    static final String URL_PROPERTY = "release.server.url";
    private static final Pattern TARBALL = Pattern.compile("[^-/\\s]+-(\\d+(?:\\.\\d+)*)-bin\\.tar\\.gz");
    private static volatile String _lastTarballName;

    private ReleaseServerGateway() {
    }

    /**
     * @return the name {@code name-VERSION-bin.tar.gz} of the highest version on the server, null when there is none
     * or on any failure
     */
    public static String getTarballName() {
        try {
            final HttpRequest request = HttpRequest.newBuilder(_serverUri()).timeout(Duration.ofSeconds(5)).build();
            final HttpResponse<String> response =
                    HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
            if (response.statusCode() != 200) {
                return null;
            }
            String bestName = null;
            String bestVersion = null;
            for (final String line : response.body().split("\\R")) {
                final Matcher matcher = TARBALL.matcher(line.trim());
                if (matcher.matches() && (bestVersion == null
                        || VersionComparator.compare(matcher.group(1), bestVersion) > 0)) {
                    bestName = matcher.group();
                    bestVersion = matcher.group(1);
                }
            }
            _lastTarballName = bestName;
            return bestName;
        } catch (final InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        } catch (final IOException | RuntimeException e) {
            return null;
        }
    }

    /**
     * @return where to download the tarball last found
     */
    static URI getDownloadUri() {
        return _serverUri().resolve(_lastTarballName);
    }

    private static URI _serverUri() {
        final String url = System.getProperty(URL_PROPERTY, "https://releases.ixvetec.example/");
        return URI.create(url.endsWith("/") ? url : url + "/");
    }
}
