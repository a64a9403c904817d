// Stand-in for the server API.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.block.BlockState;
import org.bukkit.entity.Entity;

public final class Chunk {

    private final World world;
    private final int x;
    private final int z;
    private final BlockState[] tileEntities;

    Chunk(World world, int x, int z, int tiles) {
        this.world = world;
        this.x = x;
        this.z = z;
        // Tile entities here are empty placeholders built from a count; Bukkit's chunk holds the
        // real block states.
        tileEntities = new BlockState[tiles];
        for (int i = 0; i < tiles; i++) {
            tileEntities[i] = new BlockState();
        }
    }

    public World getWorld() {
        return world;
    }

    public int getX() {
        return x;
    }

    public int getZ() {
        return z;
    }

    public Entity[] getEntities() {
        List<Entity> inside = new ArrayList<Entity>();
        for (Entity entity : world.getEntities()) {
            if (entity.getLocation().getBlockX() >> 4 == x && entity.getLocation().getBlockZ() >> 4 == z) {
                inside.add(entity);
            }
        }
        return inside.toArray(new Entity[0]);
    }

    public BlockState[] getTileEntities() {
        return tileEntities;
    }
}
