package com.renratro.cursesrevamped.additional.common;

/**
 * Identifies a curse together with its enchantment resource and translation key.
 */
public record CurseMetadata(String id, String enchantmentResource, String translationKey) {
    /**
     * Rejects null, empty or whitespace-only values for all three fields, so every constructed
     * instance has usable strings.
     */
    public CurseMetadata {
        if (id == null || id.isBlank()
                || enchantmentResource == null || enchantmentResource.isBlank()
                || translationKey == null || translationKey.isBlank()) {
            throw new IllegalArgumentException("Curse metadata fields cannot be blank");
        }
    }
}
