/*
 * Immutable pair of candidate display text and comment, with value equality over both fields.
 */
package keyboard;

import kotlin.jvm.internal.Intrinsics;

public final class CandidateItem {
    public final String text;
    public final String comment;

    public CandidateItem(String text, String comment) {
        this.text = text;
        this.comment = comment;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof CandidateItem)) return false;
        CandidateItem other = (CandidateItem) obj;
        // Intrinsics.areEqual compares with null checks, so two separate objects with equal text
        // and comment are equal.
        if (!Intrinsics.areEqual(this.text, other.text)) return false;
        if (!Intrinsics.areEqual(this.comment, other.comment)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // For example, text "a" (hash 97) with an empty comment (hash 0) gives 97 * 31 + 0 = 3007.
        return this.text.hashCode() * 31 + this.comment.hashCode();
    }

    @Override
    public String toString() {
        return "AndroidCandidateItem(text=" + text + ", comment=" + comment + ")";
    }
}
