// Stand-in for the server API.
package org.bukkit;

public final class Location {

    private final World world;
    private final double x;
    private final double y;
    private final double z;

    Location(World world, double x, double y, double z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() {
        return world;
    }

    public Chunk getChunk() {
        for (Chunk chunk : world.chunks) {
            if (chunk.getX() == getBlockX() >> 4 && chunk.getZ() == getBlockZ() >> 4) {
                return chunk;
            }
        }
        // An unlisted chunk yields a new empty one here, where Bukkit returns the world's chunk.
        return new Chunk(world, getBlockX() >> 4, getBlockZ() >> 4, 0);
    }

    public int getBlockX() {
        return (int) Math.floor(x);
    }

    public int getBlockY() {
        return (int) Math.floor(y);
    }

    public int getBlockZ() {
        return (int) Math.floor(z);
    }
}
