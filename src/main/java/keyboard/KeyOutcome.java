/*
 * Immutable result of one engine call. It holds commit and pre-edit text, the caret, candidate
 * paging, mode flags, a badge string and the candidate list. It only stores and compares values:
 * equality, hashing and toString cover all fifteen fields. It is built by IoUtils.parseKeyOutcome
 * from native results. CommitAction reads consumed to decide whether to apply the outcome or fall
 * back on its own handling.
 */
package keyboard;

import java.util.List;

public final class KeyOutcome {
    /**
     * When this is false, CommitAction does not apply the outcome and runs its own fallback for
     * the key or character.
     */
    public final boolean consumed;
    public final boolean hasCommit;
    public final String commitText;
    public final String preeditText;
    public final int preeditCaretUtf16;
    public final int highlightedIndex;
    public final int pageIndex;
    public final int totalPages;
    public final boolean hasPrevPage;
    public final boolean hasNextPage;

    public final boolean isChineseMode;
    public final boolean isChinesePunct;
    public final boolean isTraditional;
    public final String hudBadge;
    /**
     * Compared with List.equals, so order matters: the same items in a different order make two
     * outcomes unequal.
     */
    public final List<CandidateItem> candidates;

    public KeyOutcome(
            boolean consumed,
            boolean hasCommit,
            String commitText,
            String preeditText,
            int preeditCaretUtf16,
            int highlightedIndex,
            int pageIndex,
            int totalPages,
            boolean hasPrevPage,
            boolean hasNextPage,
            boolean isChineseMode,
            boolean isChinesePunct,
            boolean isTraditional,
            String hudBadge,
            List<CandidateItem> candidates
    ) {
        this.consumed = consumed;
        this.hasCommit = hasCommit;
        this.commitText = commitText;
        this.preeditText = preeditText;
        this.preeditCaretUtf16 = preeditCaretUtf16;
        this.highlightedIndex = highlightedIndex;
        this.pageIndex = pageIndex;
        this.totalPages = totalPages;
        this.hasPrevPage = hasPrevPage;
        this.hasNextPage = hasNextPage;
        this.isChineseMode = isChineseMode;
        this.isChinesePunct = isChinesePunct;
        this.isTraditional = isTraditional;
        this.hudBadge = hudBadge;
        this.candidates = candidates;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof KeyOutcome)) return false;
        KeyOutcome o = (KeyOutcome) other;
        if (this.consumed != o.consumed) return false;
        if (this.hasCommit != o.hasCommit) return false;
        // Strings are compared by content. This object's commitText, preeditText and hudBadge must
        // be non-null for equals and hashCode to work.
        if (!this.commitText.equals(o.commitText)) return false;
        if (!this.preeditText.equals(o.preeditText)) return false;
        if (this.preeditCaretUtf16 != o.preeditCaretUtf16) return false;
        if (this.highlightedIndex != o.highlightedIndex) return false;
        if (this.pageIndex != o.pageIndex) return false;
        if (this.totalPages != o.totalPages) return false;
        if (this.hasPrevPage != o.hasPrevPage) return false;
        if (this.hasNextPage != o.hasNextPage) return false;
        if (this.isChineseMode != o.isChineseMode) return false;
        if (this.isChinesePunct != o.isChinesePunct) return false;
        if (this.isTraditional != o.isTraditional) return false;
        if (!this.hudBadge.equals(o.hudBadge)) return false;
        return this.candidates.equals(o.candidates);
    }

    @Override
    public int hashCode() {
        // Boolean.hashCode gives 1231 for true and 1237 for false. Each field folds in as result *
        // 31 + h, so consumed true then hasCommit false gives 1231 * 31 + 1237 = 39398. Overflow
        // wraps, as with any Java int.
        int result = Boolean.hashCode(consumed);
        result = result * 31 + Boolean.hashCode(hasCommit);
        result = result * 31 + commitText.hashCode();
        result = result * 31 + preeditText.hashCode();
        result = result * 31 + Integer.hashCode(preeditCaretUtf16);
        result = result * 31 + Integer.hashCode(highlightedIndex);
        result = result * 31 + Integer.hashCode(pageIndex);
        result = result * 31 + Integer.hashCode(totalPages);
        result = result * 31 + Boolean.hashCode(hasPrevPage);
        result = result * 31 + Boolean.hashCode(hasNextPage);
        result = result * 31 + Boolean.hashCode(isChineseMode);
        result = result * 31 + Boolean.hashCode(isChinesePunct);
        result = result * 31 + Boolean.hashCode(isTraditional);
        result = result * 31 + hudBadge.hashCode();
        return result * 31 + candidates.hashCode();
    }

    @Override
    public String toString() {
        // The text starts with AndroidKeyOutcome and lists the fields in constructor order. The
        // candidates are printed through the list's own toString.
        return "AndroidKeyOutcome(consumed=" + consumed
                + ", hasCommit=" + hasCommit
                + ", commitText=" + commitText
                + ", preeditText=" + preeditText
                + ", preeditCaretUtf16=" + preeditCaretUtf16
                + ", highlightedIndex=" + highlightedIndex
                + ", pageIndex=" + pageIndex
                + ", totalPages=" + totalPages
                + ", hasPrevPage=" + hasPrevPage
                + ", hasNextPage=" + hasNextPage
                + ", isChineseMode=" + isChineseMode
                + ", isChinesePunct=" + isChinesePunct
                + ", isTraditional=" + isTraditional
                + ", hudBadge=" + hudBadge
                + ", candidates=" + candidates
                + ")";
    }
}
