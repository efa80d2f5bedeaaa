// Stand-in for Minecraft's Holder: a value, either bare (direct) or bound to a registry key, and its tags.
package net.minecraft.core;

import java.util.Objects;
import java.util.Optional;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import standin.data.GameData;

public interface Holder<T> {
    T value();

    Optional<ResourceKey<T>> unwrapKey();

    default boolean is(ResourceKey<T> key) {
        return unwrapKey().map(key::equals).orElse(false);
    }

    /** Tag membership comes from the data tags on the class path; a direct holder is in no tag. */
    default boolean is(TagKey<T> tag) {
        return unwrapKey().map(key -> GameData.tag(tag).contains(key.location())).orElse(false);
    }

    static <T> Holder<T> direct(T value) {
        return new Holder<T>() {
            @Override
            public T value() {
                return value;
            }

            @Override
            public Optional<ResourceKey<T>> unwrapKey() {
                return Optional.empty();
            }

            @Override
            public String toString() {
                return "Direct{" + value + "}";
            }
        };
    }

    final class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final T value;

        private Reference(ResourceKey<T> key, T value) {
            this.key = Objects.requireNonNull(key);
            this.value = value;
        }

        public static <T> Reference<T> of(ResourceKey<T> key, T value) {
            return new Reference<>(key, value);
        }

        @Override
        public T value() {
            return value;
        }

        @Override
        public Optional<ResourceKey<T>> unwrapKey() {
            return Optional.of(key);
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof Reference<?> reference && key.equals(reference.key);
        }

        @Override
        public int hashCode() {
            return key.hashCode();
        }

        @Override
        public String toString() {
            return "Reference{" + key + "=" + value + "}";
        }
    }
}
