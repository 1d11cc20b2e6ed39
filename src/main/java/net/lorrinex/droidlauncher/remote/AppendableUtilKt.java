/*
 * Writes one element to an Appendable through the mapper when one is given, otherwise choosing an
 * append overload by the element's type.
 */
package net.lorrinex.droidlauncher.remote;

import java.io.IOException;

public class AppendableUtilKt {

    public static final <T> void appendElement(Appendable appendable, T element, ValueMapper<? super T, ? extends CharSequence> transform) throws IOException {
        if (transform != null) {
            appendable.append(transform.map(element));
        } else if (element == null || element instanceof CharSequence) {
            appendable.append((CharSequence)element);
        } else if (element instanceof Character) {
            appendable.append((Character) element);
        } else {
            appendable.append(String.valueOf(element));
        }

    }
}
