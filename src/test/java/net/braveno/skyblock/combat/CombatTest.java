package net.braveno.skyblock.combat;

import static net.braveno.skyblock.TestServer.line;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.braveno.skyblock.SkyblockPlugin;
import net.braveno.skyblock.TestServer;
import net.braveno.skyblock.data.PlayerData;
import net.braveno.skyblock.mob.CustomMob;
import net.braveno.skyblock.mob.MobSpawner;
import net.braveno.skyblock.skill.Skill;

import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CombatTest {

    @TempDir
    Path folder;

    /** A zone mob of the spawner's table, two blocks from the player. */
    static LivingEntity spawn(SkyblockPlugin plugin, Player near, String id) {
        MobSpawner.MobDef d = plugin.mobSpawner().definitionOf(id);
        return CustomMob.spawn(plugin, near.getLocation().add(2, 0, 0), d.type(), d.id(), d.display(),
                d.level(), d.health(), d.damage(), d.combatXp());
    }

    /** The console id of the first listed entity whose line contains the text. */
    static String id(TestServer s, String world, String text) {
        return line(s.run("entities " + world), text).split(" ")[1];
    }

    private static boolean near(double actual, double... expected) {
        for (double e : expected) if (Math.abs(actual - e) < 1e-6) return true;
        return false;
    }

    @Test
    void hitsTakeHitsBackAndAKillPays() {
        try (TestServer s = TestServer.start(folder)) {
            Player alice = s.join("Alice");
            PlayerData data = s.plugin().players().get(alice);
            s.run("wait 1");
            data.setSkillXp(Skill.COMBAT, 48);
            LivingEntity zombie = spawn(s.plugin(), alice, "ZOMBIE");
            String id = id(s, "sb_islands", "[Lv1] Zombie 100❤");

            // Wooden sword, no strength: 5 + 20 = 25 of the zombie's 100, or 37.5 on a crit.
            s.run("Alice attack " + id);
            assertTrue(near(zombie.getHealth(), 75, 62.5), "health " + zombie.getHealth());
            line(s.run("entities sb_islands"), "Zombie " + Math.round(zombie.getHealth()) + "❤");
            // A green display name is kept too.
            LivingEntity creeper = spawn(s.plugin(), alice, "CREEPER");
            s.run("Alice attack " + id(s, "sb_islands", "[Lv3] Creeper 120❤"));
            line(s.run("entities sb_islands"), "[Lv3] Creeper " + Math.round(creeper.getHealth()) + "❤");

            // The zombie's 20 damage against 100 health and no defence takes a fifth of 20.
            s.run("Alice hurt " + id);
            assertEquals(16, alice.getHealth(), 1e-9);

            List<String> out = new ArrayList<>();
            for (int i = 0; i < 5 && zombie.isValid(); i++) out.addAll(s.run("Alice attack " + id));
            assertTrue(!zombie.isValid());
            assertEquals(1, data.bestiary().get("ZOMBIE"));
            // Combat I is reached and pays its 100 coins beside the kill's 2.
            line(out, "SKILL LEVEL UP Combat 0➜1");
            assertEquals(48 + 4, data.skillXp(Skill.COMBAT));
            assertEquals(100 + 2 + 100, data.purse(), 1e-9);
            long flesh = data.collection("Rotten Flesh");
            assertTrue(flesh >= 1 && flesh <= 3, "flesh " + flesh);
            line(s.run("entities sb_islands"), "holds " + flesh + "x ROTTEN_FLESH \"Rotten Flesh\"");

            // A player killed by a player is no mob kill: the killer gets no coins.
            Player bob = s.join("Bob");
            s.run("wait 1");
            String aliceId = id(s, "sb_islands", "PLAYER \"\" sb_islands 0.5 ");
            for (int i = 0; i < 40 && !alice.isDead(); i++) s.run("Bob attack " + aliceId);
            assertTrue(alice.isDead());
            assertEquals(100, s.plugin().players().get(bob).purse(), 1e-9);
        }
    }

    @Test
    void damageAndDefenceFollowTheStats() {
        try (TestServer s = TestServer.start(folder)) {
            Player alice = s.join("Alice");
            PlayerData data = s.plugin().players().get(alice);
            s.run("wait 1");
            // Beetle pet: 5 strength, 10 defence; Combat I: x1.04; Quarry armour: 80 defence, 50 health.
            data.activePet("BEETLE_PET");
            data.setSkillXp(Skill.COMBAT, 50);
            ItemStack[] armour = new ItemStack[4];
            String[] pieces = {"BOOTS", "LEGGINGS", "CHESTPLATE", "HELMET"};
            for (int i = 0; i < 4; i++) armour[i] = s.plugin().items().build("QUARRY_" + pieces[i]);
            alice.getInventory().setArmorContents(armour);
            s.run("wait 1");

            double hit = (5 + 20 + 1) * 1.05 * 1.04;
            LivingEntity custom = spawn(s.plugin(), alice, "SPIDER");
            s.run("Alice attack " + id(s, "sb_islands", "Spider"));
            assertTrue(near(custom.getHealth(), 120 - hit, 120 - hit * 1.5), "health " + custom.getHealth());

            // A mob without the plug-in's tags takes a tenth of the stat damage.
            LivingEntity plain = (LivingEntity) alice.getWorld().spawnEntity(alice.getLocation().add(-2, 0, 0), EntityType.ZOMBIE);
            double full = plain.getHealth();
            s.run("Alice attack " + id(s, "sb_islands", "ZOMBIE \"\""));
            assertTrue(near(plain.getHealth(), full - hit / 10, full - hit * 1.5 / 10), "health " + plain.getHealth());

            // Defence 90 keeps 100/190 of a hit; 150 health scales it to the vanilla 20.
            s.run("Alice hurt " + id(s, "sb_islands", "Spider"));
            double afterCustom = 20 - 25 * 100 / 190.0 / 150 * 20;
            assertEquals(afterCustom, alice.getHealth(), 1e-9);
            // An untagged mob's 2 damage counts as 10.
            s.run("Alice hurt " + id(s, "sb_islands", "ZOMBIE \"\""));
            assertEquals(afterCustom - 10 * 100 / 190.0 / 150 * 20, alice.getHealth(), 1e-9);
        }
    }
}
