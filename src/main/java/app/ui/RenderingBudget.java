/*
 * Holds a named profile of eight integer counts and two durations in milliseconds. forDevice picks
 * one of three fixed profiles from the device's memory and stores it in a static volatile field.
 * Later calls return that same object and ignore their context. equals, hashCode and toString
 * cover all ten fields.
 */
package app.ui;

import android.app.ActivityManager;
import android.content.Context;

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

    /**
     * Written by forDevice; volatile makes the stored profile visible to other threads.
     */
    private static volatile RenderingBudget deviceBudget;

    /**
     * Profilo del dispositivo, scelto una volta dalla memoria disponibile: "leggero" per i
     * televisori con poca RAM, "standard" per gli altri, "ampio" con molta memoria per app.
     */
    public static RenderingBudget forDevice(Context context) {
        RenderingBudget budget = deviceBudget;
        if (budget != null) return budget;
        // The system service is reached through the application context; getMemoryClass gives the
        // per-app heap limit in megabytes.
        ActivityManager manager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        int memoryClass = manager != null ? manager.getMemoryClass() : 0;
        // Thresholds: a null manager, the low-RAM flag or a value under 128 MB give leggero; 128
        // to 255 gives standard; 256 and up gives ampio. For example, a memory class of 192 picks
        // standard.
        if (manager == null || manager.isLowRamDevice() || memoryClass < 128) {
            // The light profile sets both durations to 0 and has the smallest value of every
            // count.
            budget = new RenderingBudget("leggero", 2, 4, 4, 3, 8, 6, 10, 0L, 0);
        } else if (memoryClass < 256) {
            budget = new RenderingBudget("standard", 4, 8, 6, 6, 16, 12, 20, 300L, 180);
        } else {
            budget = new RenderingBudget("ampio", 6, 12, 8, 10, 24, 18, 30, 400L, 220);
        }
        deviceBudget = budget;
        return budget;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof RenderingBudget) {
                RenderingBudget renderingBudget = (RenderingBudget) obj;
                // All ten fields must match: nome by equals, the rest by ==.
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
        // Fields are folded in declaration order with multiplier 31; Long.hashCode folds the
        // 64-bit duration into an int by XOR of its two halves.
        int hashCode = nome.hashCode() * 31;
        int hash1 = (hashCode + cacheRigheHome) * 31;
        int hash2 = (hash1 + cacheTessereHome) * 31;
        int hash3 = (hash2 + prefetchTessereHome) * 31;
        int hash4 = (hash3 + preloadImmaginiHome) * 31;
        int hash5 = (hash4 + cacheGriglia) * 31;
        int hash6 = (hash5 + preloadCopertine) * 31;
        int hash7 = (hash6 + cacheLista) * 31;
        return Integer.hashCode(durataAllineamentoRigheMs) + (hash7 + Long.hashCode(durataDissolvenzaHeroMs)) * 31;
    }

    @Override
    public final String toString() {
        return "RenderingBudget(nome=" + nome + ", cacheRigheHome=" + cacheRigheHome + ", cacheTessereHome=" + cacheTessereHome + ", prefetchTessereHome=" + prefetchTessereHome + ", preloadImmaginiHome=" + preloadImmaginiHome + ", cacheGriglia=" + cacheGriglia + ", preloadCopertine=" + preloadCopertine + ", cacheLista=" + cacheLista + ", durataDissolvenzaHeroMs=" + durataDissolvenzaHeroMs + ", durataAllineamentoRigheMs=" + durataAllineamentoRigheMs + ")";
    }
}
