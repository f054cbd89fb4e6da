/*
 * Builds a three-shot intro for a sequence involving two entities. The constructor starts a
 * top-down rotational camera around the point between them. It then queues one rotational camera
 * on each entity, first e1 and then e2. generateNextCamera hands these queued cameras out in that
 * order and returns null once both are used.
 */
package com.nortevan.cobblemoncinematics.camera.cameraSequence;

import com.nortevan.cobblemoncinematics.camera.cameraMovement.CameraMovementBase;
import com.nortevan.cobblemoncinematics.camera.cameraMovement.RotationalMovement;
import com.nortevan.cobblemoncinematics.camera.cameraMovement.TopDownRotationalMovement;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class IntroCameraSequence extends CameraSequence {
	
	public final List<CameraMovementBase> queuedCameras = new ArrayList<>();
	public final Runnable onComplete;
	
	public IntroCameraSequence(UUID uuid, Entity e1, Entity e2, Runnable onComplete) {
		super(uuid, null);
		// Takes the midpoint of the two positions and raises it 1.5 blocks. For example, e1 at
		// (0,64,0) and e2 at (10,64,4) give (5,64,2), and then (5,65.5,2).
		Vec3 center = e1.position().add(e2.position()).scale(0.5);
		center = center.add(0, 1.5, 0);
		this.currentCamera = new TopDownRotationalMovement(e1.level(), center, 20, 140);
		// Only this first movement is started here. The queued ones are returned by
		// generateNextCamera without being started.
		this.currentCamera.startMovement();
		queuedCameras.add(new RotationalMovement(e1.level(), e1.getPosition(0), 3, 3, 50));
		queuedCameras.add(new RotationalMovement(e1.level(), e2.getPosition(0), 3, 3, 50));
		this.onComplete = onComplete;
	}

	@Override
	public CameraMovementBase generateNextCamera() {
		// remove(0) takes from the front, so cameras come out in the order they were added. Null
		// means the queue is empty.
		if (!queuedCameras.isEmpty()) return queuedCameras.remove(0);
		return null;
	}
}
