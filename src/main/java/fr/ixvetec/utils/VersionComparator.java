package fr.ixvetec.utils;

public final class VersionComparator {

    private VersionComparator() {
    }

    /**
     * Compares dotted versions number by number; a missing part counts as 0.
     *
     * @return negative, zero or positive as a is older than, equal to or newer than b
     */
    public static int compare(final String a, final String b) {
        final String[] partsA = a.trim().split("\\.");
        final String[] partsB = b.trim().split("\\.");
        for (int i = 0; i < Math.max(partsA.length, partsB.length); i++) {
            final int difference = Integer.compare(_part(partsA, i), _part(partsB, i));
            if (difference != 0) {
                return difference;
            }
        }
        return 0;
    }

    private static int _part(final String[] parts, final int index) {
        return index < parts.length ? Integer.parseInt(parts[index]) : 0;
    }
}
