/*
 * Builds a TypeConverter from an image URI string to a Drawable and back, sending both directions
 * through the given DrawableResolver. URI parsing errors are rethrown as JSONException, the one
 * exception type that toTarget declares.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;

import java.net.URI;
import java.net.URISyntaxException;

import org.json.JSONException;

public class TypeConverters {
    /** Converts an image URI string to the drawable the resolver gives for it, and back. */
    public static TypeConverter<String, Drawable> create(final DrawableResolver resolver) {
        return new TypeConverter<String, Drawable>() {
            @Override
            public String fromTarget(Drawable drawable) {
                URI uri = resolver.toUri(drawable);
                // A drawable the resolver has no URI for reads back as null.
                return uri == null ? null : uri.toString();
            }

            @Override
            public Class<String> getSourceClass() {
                return String.class;
            }

            @Override
            public Class<Drawable> getTargetClass() {
                return Drawable.class;
            }

            @Override
            public Drawable toTarget(String value) throws JSONException {
                try {
                    // new URI parses the whole string; malformed input throws URISyntaxException,
                    // which is rethrown here as JSONException carrying the same message.
                    return resolver.fromUri(new URI(value));
                } catch (URISyntaxException e) {
                    throw new JSONException("" + e.getMessage());
                }
            }
        };
    }
}
