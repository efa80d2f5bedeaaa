// Stand-in for the loaders' IMixinServiceBootstrap: names the stand-in Mixin service.
package standin.mixin;

import org.spongepowered.asm.service.IMixinServiceBootstrap;

public class AgentServiceBootstrap implements IMixinServiceBootstrap {
    public String getName() {
        return "standin";
    }

    public String getServiceClassName() {
        return AgentMixinService.class.getName();
    }

    public void bootstrap() {
    }
}
