package fr.ixvetec;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Properties;

/**
 * The program's texts, read from {@code fr/ixvetec/messages.properties} (UTF-8).
 */
public final class L10n {

    private static final Properties MESSAGES = _load();

    private L10n() {
    }

    /**
     * @return the text of that key, formatted with {@link MessageFormat} when arguments are given
     */
    public static String getString(final String key, final Object... args) {
        final String text = MESSAGES.getProperty(key, '!' + key + '!');
        return args.length == 0 ? text : MessageFormat.format(text, args);
    }

    private static Properties _load() {
        final Properties properties = new Properties();
        try (InputStream stream = L10n.class.getResourceAsStream("messages.properties")) {
            properties.load(new InputStreamReader(stream, StandardCharsets.UTF_8));
        } catch (final IOException e) {
            throw new UncheckedIOException(e);
        }
        return properties;
    }
}
