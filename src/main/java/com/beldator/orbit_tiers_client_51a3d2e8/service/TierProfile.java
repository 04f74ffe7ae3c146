/*
 * Immutable result of a lookup, carrying tiers by mode, per-mode test dates, score, overall rank
 * and avatar PNG bytes, which may be empty. bestTier picks the highest-scoring recognized tier
 * using the same point values that the service ranks with.
 */
package com.beldator.orbit_tiers_client_51a3d2e8.service;

import java.util.Comparator;
import java.util.Map;
import java.util.Optional;

public record TierProfile(String username, String uuid, Map<String, String> tiers, byte[] avatarBytes, Map<String, Long> tierTestedAt, int points, int overallRank, String discord) {
    private static final Map<String, Integer> TIER_POINTS = Map.of(
            "LT5", 1,
            "HT5", 2,
            "LT4", 3,
            "HT4", 4,
            "LT3", 6,
            "HT3", 10,
            "LT2", 20,
            "HT2", 30,
            "LT1", 45,
            "HT1", 60
    );

    /**
     * Normalizes tiers before the lookup and filters out unrecognized ones, so an empty map, or
     * one with only unrecognized tiers, gives Optional.empty. On a tie in points, max keeps the
     * entry that comes first in the map's iteration order.
     */
    public Optional<BestTier> bestTier() {
        return tiers.entrySet().stream()
                .map(tier -> new BestTier(tier.getKey(), normalizeTier(tier.getValue())))
                .filter(tier -> TIER_POINTS.containsKey(tier.tier()))
                .max(Comparator.comparingInt(tier -> TIER_POINTS.get(tier.tier())));
    }

    public record BestTier(String mode, String tier) {
        /**
         * Returns 0 for a tier outside the table. bestTier builds each BestTier with a tier that
         * is already normalized.
         */
        public int points() {
            return TIER_POINTS.getOrDefault(tier, 0);
        }
    }

    private static String normalizeTier(String tier) {
        // Null becomes an empty string, which is not in the table and so is filtered out by
        // bestTier.
        return tier == null ? "" : tier.toUpperCase().replace(" ", "");
    }
}
