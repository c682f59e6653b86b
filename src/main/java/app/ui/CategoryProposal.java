/*
 * Immutable value of three strings (type, id and name) whose equality and hashing both use all
 * three fields.
 */
package app.ui;

public final class CategoryProposal {
    public final String id;
    public final String name;
    public final String type;

    public CategoryProposal(final String type, final String id, final String name) {
        this.type = type;
        this.id = id;
        this.name = name;
    }

    @Override
    public final boolean equals(final Object o) {
        if (this != o) {
            if (o instanceof CategoryProposal) {
                final CategoryProposal categoryProposal = (CategoryProposal) o;
                if (this.type.equals(categoryProposal.type)) {
                    if (this.id.equals(categoryProposal.id)) {
                        if (this.name.equals(categoryProposal.name)) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Combines the hashes as (type * 31 + id) * 31 + name, which matches equals. For example,
        // field hashes 1, 2 and 3 give (31 + 2) * 31 + 3 = 1026. All three fields must be non-null
        // for equals and hashCode.
        return this.name.hashCode() + (this.type.hashCode() * 31 + this.id.hashCode()) * 31;
    }

    @Override
    public final String toString() {
        return "PropostaCategoria(tipo=" + this.type + ", id=" + this.id + ", nome=" + this.name + ")";
    }
}
