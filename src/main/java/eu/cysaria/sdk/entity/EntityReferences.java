/*
 * Holds dot-separated reference paths that say which related entities to load. The manager passes
 * them to EntityTree, and derive narrows them to the paths below one field.
 */
package eu.cysaria.sdk.entity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EntityReferences {

    public static final char DELIMITER = '.';

    final List<String> references;

    private EntityReferences(List<String> references) {
        this.references = references;
    }

    public EntityReferences(String... reference) {
        references = new ArrayList<String>();
        for (int i = 0; i < reference.length; i++) {
            references.add(reference[i]);
        }
    }

    public boolean contains(String name) {
        for (String s : references) {
            // The delimiter check makes matching work on whole segments. With {"author.address"},
            // "author" matches but "auth" does not.
            if (s.equals(name) || s.startsWith(name + DELIMITER)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps only the paths that go deeper than name and drops the prefix from each. With
     * {"author", "author.address"}, derive("author") gives {"address"}, and the exact "author"
     * entry is left out.
     */
    public EntityReferences derive(String name) {
        ArrayList<String> refs = new ArrayList<String>();
        for (String s : references) {
            if (!s.equals(name) && s.startsWith(name + DELIMITER)) {
                refs.add(s.substring(name.length() + 1));
            }
        }
        return new EntityReferences(refs);
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        for (Iterator<String> it = references.iterator(); it.hasNext(); ) {
            b.append(it.next());
            if (it.hasNext()) {
                b.append(", ");
            }
        }
        return b.toString();
    }

}
