/*
 * A mutable section and row pair that compares by value, so two separate instances naming the same
 * row are equal and hash alike.
 */
package app.ralnovan.assistant.uitableview;

/**
 * Position of a row: section index and row index inside that section.
 */
public class NSIndexPath {
    public int section;
    public int row;

    public NSIndexPath(int section, int row) {
        this.section = section;
        this.row = row;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NSIndexPath)) return false;
        NSIndexPath other = (NSIndexPath) o;
        return section == other.section && row == other.row;
    }

    @Override
    public int hashCode() {
        // For example, (1, 2) hashes to 33, as does (0, 33). equals still tells the two apart.
        return 31 * section + row;
    }

    @Override
    public String toString() {
        return "NSIndexPath{section=" + section + ", row=" + row + "}";
    }
}
