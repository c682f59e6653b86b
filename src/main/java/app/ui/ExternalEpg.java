/*
 * Pairs a program list with a link list. Equality and hash follow List.equals and List.hashCode,
 * so both the order and the elements of each list matter.
 */
package app.ui;

import java.util.List;

/**
 * Programmi e collegamenti ricavati da una guida esterna.
 */
public final class ExternalEpg {
    /**
     * Null lists make equals and hashCode throw NullPointerException.
     */
    public final List<EpgProgram> programs;
    /**
     * The constructor stores the lists by reference without copying them. Later changes to these
     * lists therefore change this object's equality and hash.
     */
    public final List<EpgLink> links;

    public ExternalEpg(List<EpgProgram> programmi, List<EpgLink> collegamenti) {
        this.programs = programmi;
        this.links = collegamenti;
    }

    public String toString() {
        List<EpgProgram> programs = this.programs;
        List<EpgLink> links = this.links;
        StringBuilder builder = new StringBuilder("EpgEsterno(programmi=");
        builder.append(programs);
        builder.append(", collegamenti=");
        builder.append(links);
        builder.append(")");
        return builder.toString();
    }

    public int hashCode() {
        // With programs hash P and links hash L, the result is 31*P + L.
        return this.links.hashCode() + (this.programs.hashCode() * 31);
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        boolean equal = false;
        if (other instanceof ExternalEpg) {
            ExternalEpg that = (ExternalEpg) other;
            equal = this.programs.equals(that.programs) && this.links.equals(that.links);
        }
        return equal;
    }
}
