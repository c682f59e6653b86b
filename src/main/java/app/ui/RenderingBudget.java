package app.ui;

/**
 * Immutable set of cache, preload and animation sizes under a name, with value equality over all
 * ten fields.
 */
public final class RenderingBudget {
    public final String nome;
    public final int cacheRigheHome;
    public final int cacheTessereHome;
    public final int prefetchTessereHome;
    public final int preloadImmaginiHome;
    public final int cacheGriglia;
    public final int preloadCopertine;
    public final int cacheLista;
    public final long durataDissolvenzaHeroMs;
    public final int durataAllineamentoRigheMs;

    public RenderingBudget(String nome, int cacheRigheHome, int cacheTessereHome, int prefetchTessereHome, int preloadImmaginiHome, int cacheGriglia, int preloadCopertine, int cacheLista, long durataDissolvenzaHeroMs, int durataAllineamentoRigheMs) {
        this.nome = nome;
        this.cacheRigheHome = cacheRigheHome;
        this.cacheTessereHome = cacheTessereHome;
        this.prefetchTessereHome = prefetchTessereHome;
        this.preloadImmaginiHome = preloadImmaginiHome;
        this.cacheGriglia = cacheGriglia;
        this.preloadCopertine = preloadCopertine;
        this.cacheLista = cacheLista;
        this.durataDissolvenzaHeroMs = durataDissolvenzaHeroMs;
        this.durataAllineamentoRigheMs = durataAllineamentoRigheMs;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof RenderingBudget) {
                RenderingBudget renderingBudget = (RenderingBudget) obj;
                // equals, hashCode and toString each list all ten fields. A new field must be
                // added to all three.
                if (nome.equals(renderingBudget.nome) && cacheRigheHome == renderingBudget.cacheRigheHome && cacheTessereHome == renderingBudget.cacheTessereHome && prefetchTessereHome == renderingBudget.prefetchTessereHome && preloadImmaginiHome == renderingBudget.preloadImmaginiHome && cacheGriglia == renderingBudget.cacheGriglia && preloadCopertine == renderingBudget.preloadCopertine && cacheLista == renderingBudget.cacheLista && durataDissolvenzaHeroMs == renderingBudget.durataDissolvenzaHeroMs && durataAllineamentoRigheMs == renderingBudget.durataAllineamentoRigheMs) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // nome must be non-null, because its hash starts the chain with factor 31.
        int hashCode = nome.hashCode() * 31;
        int hash1 = androidx.room.b_2.d(cacheRigheHome, hashCode, 31);
        int hash2 = androidx.room.b_2.d(cacheTessereHome, hash1, 31);
        int hash3 = androidx.room.b_2.d(prefetchTessereHome, hash2, 31);
        int hash4 = androidx.room.b_2.d(preloadImmaginiHome, hash3, 31);
        int hash5 = androidx.room.b_2.d(cacheGriglia, hash4, 31);
        int hash6 = androidx.room.b_2.d(preloadCopertine, hash5, 31);
        int hash7 = androidx.room.b_2.d(cacheLista, hash6, 31);
        return Integer.hashCode(durataAllineamentoRigheMs) + androidx.room.b_2.f(hash7, 31, durataDissolvenzaHeroMs);
    }

    @Override
    public final String toString() {
        return "RenderingBudget(nome=" + nome + ", cacheRigheHome=" + cacheRigheHome + ", cacheTessereHome=" + cacheTessereHome + ", prefetchTessereHome=" + prefetchTessereHome + ", preloadImmaginiHome=" + preloadImmaginiHome + ", cacheGriglia=" + cacheGriglia + ", preloadCopertine=" + preloadCopertine + ", cacheLista=" + cacheLista + ", durataDissolvenzaHeroMs=" + durataDissolvenzaHeroMs + ", durataAllineamentoRigheMs=" + durataAllineamentoRigheMs + ")";
    }
}
