// ItemsAdder API replacement (stubs/): spawns the entities that loaded content declares.
package dev.lone.itemsadder.api;

import java.util.*;
import org.bukkit.Location;
import org.bukkit.entity.LivingEntity;

public class CustomEntity {
    static final Set<String> DECLARED = new HashSet<>();

    private CustomEntity() {}

    /** Puts a living entity named by the id at the location; null for an undeclared id. */
    public static CustomEntity spawn(String namespacedId, Location location) {
        if (!DECLARED.contains(namespacedId)) return null;
        location.getWorld().addEntity(new LivingEntity(location, namespacedId));
        return new CustomEntity();
    }
}
