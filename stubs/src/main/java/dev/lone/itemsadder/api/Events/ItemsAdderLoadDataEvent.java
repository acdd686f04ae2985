// ItemsAdder API replacement (stubs/).
package dev.lone.itemsadder.api.Events;

import org.bukkit.event.Event;

public class ItemsAdderLoadDataEvent extends Event {}
