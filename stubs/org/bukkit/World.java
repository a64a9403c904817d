// Stand-in for the server API.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Entity;

public final class World {

    private final String name;
    final List<Chunk> chunks = new ArrayList<Chunk>();
    final List<Entity> entities = new ArrayList<Entity>();

    World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Chunk[] getLoadedChunks() {
        return chunks.toArray(new Chunk[0]);
    }

    /**
     * Returns this live list, where Bukkit returns a copy.
     */
    public List<Entity> getEntities() {
        return entities;
    }
}
