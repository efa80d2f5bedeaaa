// Stand-in for Minecraft's HolderSet: the holders of a named tag.
package net.minecraft.core;

import java.util.List;
import java.util.stream.Stream;

public interface HolderSet<T> {
    Stream<Holder<T>> stream();

    final class Named<T> implements HolderSet<T> {
        private final List<Holder<T>> contents;

        public Named(List<Holder<T>> contents) {
            this.contents = List.copyOf(contents);
        }

        @Override
        public Stream<Holder<T>> stream() {
            return contents.stream();
        }
    }
}
