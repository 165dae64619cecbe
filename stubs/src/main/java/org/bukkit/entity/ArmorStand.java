// Stand-in for the Paper server API.
package org.bukkit.entity;

import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.util.EulerAngle;

public interface ArmorStand extends LivingEntity {
    void setVisible(boolean visible);
    void setMarker(boolean marker);
    void setSmall(boolean small);
    void setBasePlate(boolean basePlate);
    void setArms(boolean arms);
    EulerAngle getRightArmPose();
    void setRightArmPose(EulerAngle pose);
    void setLeftArmPose(EulerAngle pose);
    void addDisabledSlots(EquipmentSlot... slots);
}
