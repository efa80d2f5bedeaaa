// Stand-in for NeoForge's IPayloadContext: where a payload was received.
package net.neoforged.neoforge.network.handling;

public interface IPayloadContext {
}
