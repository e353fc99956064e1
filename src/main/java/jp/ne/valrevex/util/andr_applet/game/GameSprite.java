/*
 * Base for moving game objects. Each call to update() runs one frame. If hitPoints is 0 or less,
 * it advances the burst phase and returns. Otherwise it decays the boost, resolves solid contacts
 * through checkCollisions, moves by velocity plus boost, keeps the sprite in view, kills it off
 * screen unless keepAlive is set, and ticks age and the hit flash. Position is kept both as
 * doubles posX/posY and as integers screenX/screenY, and the position setters write both.
 * handleCollision trades damage between two sprites, with calcDamage, knockbackX/Y and the on...
 * hooks left for subclasses. Age restarts on activation and state changes, and it drives expiry,
 * drawing and effects.
 */
package jp.ne.valrevex.util.andr_applet.game;

import jp.ne.valrevex.util.andr_applet.AppContext;
import jp.ne.valrevex.util.andr_applet.GraphicsContext;
import jp.ne.valrevex.util.andr_applet.ObjectList;
import jp.ne.valrevex.util.andr_applet.RandomGenerator;
import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.SkmImage;

public abstract class GameSprite {

	public int getScreenY() {
		return screenY;
	}
	/**
	 * Hook called for each block found in checkCollisions, before the block's own onCollide and
	 * before this sprite is pushed out. It is empty here.
	 */
	public void onCollideBullet(PriorityObject bullet) {

	}

	/**
	 * Treats each non-null PriorityObject as a solid box. For each one the sprite's next position
	 * would overlap, the sprite is pushed flush against the side it meets and stopped on that
	 * axis. Returns the index of the last box hit, which is the lowest index because the loop runs
	 * backwards. Returns -1 if passThrough is set, objects is null, nothing is hit, or
	 * resolveBulletHit cancels the hit.
	 */
	public int checkCollisions(final ObjectList objects) {
		if (passThrough) {
			return -1;
		}
		if (objects == null) {
			return -1;
		}
		// These old values let the correction after the loop, or a cancelled hit, go back to where
		// the sprite started.
		final double oldPosX=posX, oldPosY=posY, oldVelocityX=velocityX, oldVelocityY=velocityY;
		// The test uses the predicted position. Example: posY 0, velocityY 5, block at y 12, both
		// 10 high: next Y is 5, and |5-12| = 7 < 10, so it hits.
		final double thisNextPosX=oldPosX+oldVelocityX+boostX, thisNextPosY=oldPosY+oldVelocityY+boostY;
		final double halfThisWidth=width/2, halfThisHeight=height/2;
		int index=-1;
		// Later boxes see the position and velocity already changed by pushes from earlier boxes.
		for (int i=objects.size()-1;i>=0;i--) {
			final PriorityObject obj=(PriorityObject)objects.get(i);
			// When hitsAll is set, dead entries are not skipped; null entries always are.
			if (obj == null || (!hitsAll && obj.isDead())) {
				continue;
			}
			final double otherPosX=obj.posX, otherPosY=obj.posY;
			final double halfWidth=obj.width/2, halfHeight=obj.height/2;
			final double distX=halfThisWidth+halfWidth;
			final double distY=halfThisHeight+halfHeight;
			// The comparison is strict, so boxes whose edges only touch do not collide.
			if ((Math.abs(thisNextPosX-otherPosX)<distX) && (Math.abs(thisNextPosY-otherPosY)<distY)) {
				index=i;

				onCollideBullet(obj);
				obj.onCollide(this);
				//衝突方向を計算
				int dirX=0, dirY=0;
				// The side is chosen from the current position, not the predicted one. If the X
				// ranges already overlap, the hit is treated as vertical.
				if (Math.abs(posX-otherPosX)<distX) {
					//縦方向の衝突
					dirY=(otherPosY<posY)?1:-1;
				}
				else if (Math.abs(posY-otherPosY)<distY) {
					//横方向の衝突
					dirX=(otherPosX<posX)?1:-1;
				}
				else {
					//斜め方向の衝突
					final double offsetX=Math.abs(posX-otherPosX)-distX;
					// offsetX is the X gap still open, so t is the fraction of this frame's X
					// motion needed to close it. otherYAtThisX is posY moved by that same fraction
					// of the Y motion. Example: gap 15, X speed 30 gives t 0.5, so a Y speed of 4
					// gives posY+2.
					final double t=offsetX/Math.abs(velocityX+boostX);
					final double otherYAtThisX=t*(velocityY+boostY)+posY;
					final double offsetY=Math.abs(otherYAtThisX-otherPosY);
					// With no Y motion the projected Y is just posY, so the vertical side is
					// taken. Otherwise, a projected distance within 1e-5 of distY counts as a
					// corner and pushes on both axes. A smaller distance picks the vertical side
					// and a larger one the horizontal side.
					if ((velocityY == 0) && (boostY == 0)) {
						//縦移動なし
						dirY=(otherPosY<posY)?1:-1;
					}
					else if (Math.abs(offsetY-distY)<0.00001) {
						//角に接触
						dirY=(otherPosY<posY)?1:-1;
						dirX=(otherPosX<posX)?1:-1;
					}
					else if (offsetY<distY) {
						//縦方向の衝突
						dirY=(otherPosY<posY)?1:-1;
					}
					else {
						//横方向の衝突
						dirX=(otherPosX<posX)?1:-1;
					}
				}
				// dirX 1 means the block lies at smaller X, so the sprite is placed just right of
				// it. Example: block at 20, both 10 wide, gives posX 30.
				if (dirX == 1) {
					setPosX(otherPosX+halfWidth+halfThisWidth);
				}
				else if (dirX == -1) {
					setPosX(otherPosX-halfWidth-halfThisWidth);
				}
				// Velocity and boost on the blocked axis are both zeroed, so the move at the end
				// of update() does not carry the sprite back into the block.
				if (dirX != 0) {
					setVelocityX(0);
					setBoostX(0);
				}
				// The same placement in Y. Example: sprite at 0, block at 12, both 10 high, dirY
				// -1: posY becomes 12-5-5 = 2, so the sprite's bottom edge at 7 meets the block's
				// top.
				if (dirY == 1) {
					setPosY(otherPosY+halfHeight+halfThisHeight);
				}
				else if (dirY == -1) {
					setPosY(otherPosY-halfHeight-halfThisHeight);
				}
				if (dirY != 0) {
					setVelocityY(0);
					setBoostY(0);
				}
			}
		}
		// Only the box at the returned index gets the distance correction and the resolveBulletHit
		// check.
		if (index != -1) {
			//補正する
			final PriorityObject obj=(PriorityObject)objects.get(index);
			correctPosition(obj,oldPosX,oldPosY,oldVelocityX,oldVelocityY);
			// If the subclass says the hit should not count, position and velocity go back to
			// their values from before the loop. The boost values set in the loop are left as they
			// are.
			if (resolveBulletHit(obj, oldPosX, oldPosY, oldVelocityX, oldVelocityY)) {
				//弾は当たらなかったことに。
				setPosition(oldPosX, oldPosY);
				velocityX=oldVelocityX;
				velocityY=oldVelocityY;

				index=-1;
			}
		}
		return index;
	}

	/**
	 * True only when the two sprites differ, both have hitPoints above 0, neither is paused, this
	 * sprite's hit box is non-zero, and the hit boxes overlap.
	 */
	public boolean collidesWith(final GameSprite sprite) {
		if (sprite == this) {
			return false;
		}
		if (hitPoints <= 0) {
			return false;
		}
		if (sprite.hitPoints <= 0) {
			return false;
		}
		if (hitWidth == 0) {
			return false;
		}
		if (hitHeight == 0) {
			return false;
		}
		if (paused || sprite.paused) {
			return false;
		}
		return overlaps(sprite);
	}

	/**
	 * Reads bit 0x4000 of flags. isLinked, isNonDamaging and isPlayer read bits 0x8000, 0x2000 and
	 * 0x1000. NoDamageSprite always sets 0x2000.
	 */
	public boolean isPriorityObject() {
		return (flags&0x4000) != 0;
	}

	public boolean isLinked() {
		return (flags&0x8000) != 0;
	}

	/**
	 * takeDamage sets hitTimer to 1, and advanceFrame counts it up to hitDuration and then back to
	 * 0.
	 */
	public boolean isHitFlashing() {
		return hitTimer != 0;
	}

	/**
	 * True only once active is set and age has reached lifetime.
	 */
	public boolean isDead() {
		return isExpired();
	}

	public boolean isExpired() {
		return active&&(lifetime <= age);
	}

	/**
	 * The centres must be closer than half the summed hit widths and heights, strictly. Example:
	 * hitWidth 10 each and dx 10 give w 10, which is not greater than 10, so there is no overlap.
	 */
	public boolean overlaps(final GameSprite target) {
		final double dx=posX-target.posX;
		final double dy=posY-target.posY;
		final double w=(hitWidth+target.hitWidth)*0.5;
		final double h=(hitHeight+target.hitHeight)*0.5;
		return (-w<dx)&&(dx<w)&&(-h<dy)&&(dy<h);
	}

	public boolean isNonDamaging() {
		return (flags&0x2000) != 0;
	}

	public boolean isPlayer() {
		return (flags&0x1000) != 0;
	}

	/**
	 * Hook asked after a block hit. Returning true makes checkCollisions undo the push and return
	 * -1. This base version lets the hit stand.
	 */
	public boolean resolveBulletHit(final PriorityObject bullet, final double oldPosX, final double oldPosY, final double oldVelocityX, final double oldVelocityY) {
		return false;
	}

	/**
	 * Tests screenX/screenY against the view widened by the sprite's width and height on each
	 * side, centred on the camera when there is one. Example: draw width 480, camera X 240, width
	 * 32 gives a visible X range of -32 to 512.
	 */
	public boolean isOffScreen() {
		if (screen == null) {
			return false;
		}
		double left, right, top, bottom;
		final Camera camera=screen.getViewCamera();
		final double screenW=screen.getDrawWidth(), screenH=screen.getDrawHeight();
		if (camera == null) {
			left=-width;
			right=screenW+width;
			top=-height;
			bottom=screenH+height;
		}
		else {
			final double cameraX=camera.getX();
			final double cameraY=camera.getY();
			right=cameraX+screenW/2+width;
			bottom=cameraY+screenH/2+height;
			top=cameraY-screenH/2-height;
			left=cameraX-screenW/2-width;
		}
		if ((screenX<left) || (right<screenX) || (screenY<top) || (bottom<screenY)) {
			//見えていない
			return true;
		}
		return false;
	}

	/**
	 * activate() zeroes hit points and enters the burst phase. Setting age to lifetime then makes
	 * isExpired true at once, so no burst is drawn. Effect images are released last.
	 */
	public void kill() {
		activate();
		age=lifetime;
		elapsedTime=lifetime;
		finalize();
	}

	public void setBoostX(final double newX) {
		boostX=newX;
	}

	public void setBoostY(final double newY) {
		boostY=newY;
	}

	public void setVelocityX(final double newX) {
		velocityX=newX;
	}

	public void setVelocityY(final double newY) {
		velocityY=newY;
	}

	public void setVelocity(final double newX, final double newY) {
		velocityX=newX;
		velocityY=newY;
	}

	/**
	 * The screen copy is truncated here, while the end of update() rounds: 2.7 gives 2 here but 3
	 * there.
	 */
	public void setPosX(final double x) {
		screenX=(int)x;
		posX=x;
	}

	public void setPosY(final double y) {
		screenY=(int)y;
		posY=y;
	}

	public void setPosition(final double x, final double y) {
		screenX=(int)x;
		posX=x;
		screenY=(int)y;
		posY=y;
	}

	// Names the sprite subclasses use for the members around them.

	public int getX() {
		return screenX;
	}

	public int getY() {
		return screenY;
	}

	public void setX(final double x) {
		setPosX(x);
	}

	public void setY(final double y) {
		setPosY(y);
	}

	public void setSpeed(final double newX, final double newY) {
		setVelocity(newX, newY);
	}

	public void setSpeedX(final double newX) {
		setVelocityX(newX);
	}

	public void setSpeedY(final double newY) {
		setVelocityY(newY);
	}

	public void setPhase(final int st) {
		setPrimaryState(st);
	}

	public void setState(final int st) {
		setPrimaryState(st);
	}

	public void setSubPhase(final int st) {
		setSecondaryState(st);
	}

	public double calcAngle(final double ax, final double ay, final double bx, final double by) {
		return angleBetween(ax, ay, bx, by);
	}

	public void step(final ObjectList objects) {
		update(objects);
	}

	/**
	 * Hook to put a sprite back to its starting state; subclasses override it.
	 */
	public void init() {

	}

	/**
	 * Moves by velocity plus boost with no collisions, clamping or ageing. prevX/prevY keep the
	 * position from before the move.
	 */
	public void advance() {
		prevX=posX;
		prevY=posY;
		posX+=velocityX+boostX;
		posY+=velocityY+boostY;
		screenX=(int)posX;
		screenY=(int)posY;

	}

	public void reset() {
		resetState();
	}

	/**
	 * The base reset under a second name, so a subclass that overrides reset() can still call it.
	 */
	public void resetState() {
		// Restores hit points and leaves the burst phase. Position, velocity and state numbers are
		// kept.
		hitPoints=initialHitPoints;
		active=false;
		age=0;
		elapsedTime=0;
		hitTimer=0;
		drawnThisFrame=false;
	}

	/**
	 * Zeroing hitPoints sends update() into its burst branch. onActivate fires only when active
	 * was false, and age restarts for the burst.
	 */
	public void activate() {
		hitPoints=0;
		if (!active) {
			onActivate();
		}
		active=true;
		age=0;
		elapsedTime=0;
	}

	public void update(final ObjectList objects) {
		// Cleared each frame so that takeDamage applies knockback at most once per frame.
		damagedOnce=false;
		if (hitPoints <= 0) {
			// The burst sound is queued only on the first burst frame, while elapsedTime is still
			// 0.
			if (active) {
				onTick();
				if (elapsedTime == 0) {
					//まだ爆発音が鳴っていない
					screen.queueSound(burstSound);
				}
				elapsedTime+=timeRate;
				// With useWholeSteps, age follows elapsedTime, so a timeRate of 0.5 gives ages 0,
				// 1, 1, 2 over four frames. Without it, age rises by 1 each frame whatever
				// timeRate is.
				if (useWholeSteps) {
					age=(int)elapsedTime;
				}
				else {
					++age;
				}
			}
			else {
				// A sprite whose hit points ran out without activate() first moves once by
				// velocity alone, ignoring boost, and then enters the burst phase.
				age=0;
				elapsedTime=0;
				posX+=velocityX;
				posY+=velocityY;
				screenX=(int)posX;
				screenY=(int)posY;
				onActivate();
				active=true;
			}
			return;
		}
		prevX=posX;
		prevY=posY;
		prepareUpdate();
		// Without a view there is no size or camera to work with, so the frame ends here with no
		// collisions, movement or ageing.
		if (screen == null) {
			return;
		}
		final Camera camera=screen.getViewCamera();
		final int viewWidth=screen.getDrawWidth(), viewHeight=screen.getDrawHeight();
		// speedBoost shrinks by deceleration*frameDuration each frame. When it reaches 0, both
		// boost parts are cleared.
		if (speedBoost > 0) {
			speedBoost-=deceleration*frameDuration;
			if (speedBoost <= 0) {
				speedBoost=0;
				setBoostX(0);
				setBoostY(0);
			}
		}
		// While speedBoost is positive, the X boost is re-aimed along angle at that speed.
		// Otherwise it decays toward 0 by the same step without crossing it. Example: boostX 1.2
		// with step 0.5 goes 0.7, 0.2, then 0. The last else handles negative boosts.
		if (boostX != 0) {
			if (0 < speedBoost) {
				setBoostX(speedBoost*Math.cos(angle));
			}
			else if (0 < boostX) {
				setBoostX(boostX-(deceleration*frameDuration));
				if (boostX < 0) {
					setBoostX(0);
				}
			}
			else {
				setBoostX(boostX+(deceleration*frameDuration));
				if (0 < boostX) {
					setBoostX(0);
				}
			}
			// A boost that would carry screenX past the edge margin is dropped.
			if (clampToView) {
				int left, right;
				if (camera == null) {
					left=PriorityObject.getEdgeMargin();
					right=viewWidth-PriorityObject.getEdgeMargin();
				}
				else {
					final int cx=(int)camera.getX();
					left=cx-viewWidth/2+PriorityObject.getEdgeMargin();
					right=cx+viewWidth/2-PriorityObject.getEdgeMargin();
				}
				if (screenX+boostX < left || right < screenX+boostX) {
					//画面外(左右)なので0スピードにしておく
					setBoostX(0);
				}
			}
		}
		if (boostY != 0) {
			//縦
			if (0 < speedBoost) {
				setBoostY(speedBoost*Math.sin(angle));
			}
			else if (0 < boostY) {
				setBoostY(boostY-(deceleration*frameDuration));
				if (boostY < 0) {
					setBoostY(0);
				}
			}
			else if (boostY < 0) {
				setBoostY(boostY+(deceleration*frameDuration));
				if (0 < boostY) {
					setBoostY(0);
				}
			}
			if (clampToView) {
				int top, bottom;
				if (camera == null) {
					top=PriorityObject.getEdgeMargin();
					bottom=viewHeight-PriorityObject.getEdgeMargin();
				}
				else {
					final int cy=(int)camera.getY();
					top=cy-viewHeight/2+PriorityObject.getEdgeMargin();
					bottom=cy+viewHeight/2-PriorityObject.getEdgeMargin();
				}
				if (screenY+boostY < top || bottom < screenY+boostY) {
					//画面外(上下)なので0スピードにしておく
					setBoostY(0);
				}
			}
		}
		//衝突判定
		checkCollisions(objects);
		//移動
		posX+=velocityX+boostX;
		posY+=velocityY+boostY;
		// Keeps the centre at least half the sprite's size inside the view, using integer halves
		// (width 33 gives 16). At an edge the boost is cleared. Velocity is zeroed if stopsAtEdge
		// is set, otherwise reversed if bounces is set; stopsAtEdge wins when both are set.
		if (clampToView) {
			//画面内に収める
			int left, right, top, bottom;
			int halfWidth=0, halfHeight=0;
			halfWidth=width>>1;
			halfHeight=height>>1;
			if (camera == null) {
				left=halfWidth;
				right=viewWidth-halfWidth;
				top=halfHeight;
				bottom=viewHeight-halfHeight;
			}
			else {
				final int cx=(int)camera.getX();
				final int cy=(int)camera.getY();
				left=cx-viewWidth/2+halfWidth;
				right=cx+viewWidth/2-halfWidth;
				top=cy-viewHeight/2+halfHeight;
				bottom=cy+viewHeight/2-halfHeight;
			}
			if (posX < left) {
				posX=left;
				setBoostX(0);
				if (stopsAtEdge) {
					setVelocityX(0);
				}
				else if (bounces) {
					setVelocityX(velocityX*-1);
				}
			}
			else if (right < posX) {
				posX=right;
				setBoostX(0);
				if (stopsAtEdge) {
					setVelocityX(0);
				}
				else if (bounces) {
					setVelocityX(velocityX*-1);
				}
			}
			if (posY < top) {
				posY=top;
				setBoostY(0);
				if (stopsAtEdge) {
					setVelocityY(0);
				}
				else if (bounces) {
					setVelocityY(velocityY*-1);
				}
			}
			else if (bottom < posY) {
				posY=bottom;
				setBoostY(0);
				if (stopsAtEdge) {
					setVelocityY(0);
				}
				else if (bounces) {
					setVelocityY(velocityY*-1);
				}
			}
		}
		// Uses 55% of the size plus the edge margin (width 40 gives 22) and always reverses
		// velocity. It compares screenX/screenY, which still hold their values from before this
		// frame's move unless a collision push set them.
		if (keepInside) {
			int left, right, top, bottom;
			final int halfWidth=width*11/20, halfHeight=height*11/20;
			final int wall=PriorityObject.getEdgeMargin();
			if (camera == null) {
				left=halfWidth+wall;
				right=viewWidth-halfWidth-wall;
				top=halfHeight+wall;
				bottom=viewHeight-halfHeight-wall;
			}
			else {
				final int cx=(int)camera.getX();
				final int cy=(int)camera.getY();
				left=cx-viewWidth/2+halfWidth+wall;
				right=cx+viewWidth/2-halfWidth-wall;
				top=cy-viewHeight/2+halfHeight+wall;
				bottom=cy+viewHeight/2-halfHeight-wall;
			}
			if (screenX < left) {
				posX=left;
				setVelocityX(velocityX*-1);
			}
			else if (right < screenX) {
				posX=right;
				setVelocityX(velocityX*-1);
			}
			if (screenY < top) {
				posY=top;
				setVelocityY(velocityY*-1);
			}
			else if (bottom < screenY) {
				posY=bottom;
				setVelocityY(velocityY*-1);
			}
		}
		screenX=(int)Math.round(posX);
		screenY=(int)Math.round(posY);
		//画面外処理
		if (!keepAlive && isOffScreen()) {
			kill();
		}
		else {
			if (hitPoints > 0) {
				elapsedTime+=timeRate;
				if (useWholeSteps) {
					age=(int)elapsedTime;
				}
				else {
					++age;
				}
				// Restarts both counters at 0 if age has gone negative, such as after an int
				// overflow.
				if (age < 0) {
					age=0;
					elapsedTime=0;
				}
			}
			advanceFrame();
		}
	}

	/**
	 * Empty hooks: prepareUpdate runs early in each live frame, onActivate on entering the burst
	 * phase, and onTick on each burst frame.
	 */
	protected void prepareUpdate() {

	}
	protected void onActivate() {

	}
	protected void onTick() {

	}

	/**
	 * Drawn in place of drawSprite while active is false.
	 */
	protected void drawIdle(final GraphicsContext g) {

	}
	/**
	 * The state setters call these before changing any fields, so the old state can still be read
	 * here.
	 */
	protected void onPrimaryStateChanged(final int state) {

	}

	protected void onSecondaryStateChanged(final int state) {

	}

	/**
	 * Called by handleCollision for a sprite with zero attackPower, in place of damage.
	 */
	public void onTouchedBy(final GameSprite sprite) {

	}

	/**
	 * Called by handleCollision when this sprite blocks an attack. Hit points are not lowered
	 * here.
	 */
	public void onTakeDamage(final int damage, final GameSprite by) {
	}

	/**
	 * Saves drawX/drawY for drawBurst. The push/pop pair keeps translations made by drawSprite or
	 * drawIdle from carrying over to other drawing.
	 */
	public void draw(final GraphicsContext g) {
		if (!visible) {
			return;
		}
		if (isDead()) {
			return;
		}
		if (!alwaysVisible && isOffScreen()) {
			return;
		}
		saveLastScreenPos();
		g.pushMatrix();
		if (active) {
			drawSprite(g);
		}
		else {
			drawIdle(g);
		}
		g.popMatrix();
	}

	/**
	 * Plays this sprite's own hit sound unless it is non-damaging or has flag 0x4000 set.
	 */
	protected void playHitSound(final GameSprite sprite) {
		if (isNonDamaging() || isPriorityObject()) {
			//音は再生しない
		}
		else {
			screen.queueSound(hitSound);
		}
	}

	protected void playHitSoundIfPlayer(final GameSprite sprite) {
		if (sprite.isPlayer()) {
			playHitSound(sprite);
		}
	}

	/**
	 * Plays the struck sprite's hit sound, but only if that sprite is a player and this one is not
	 * non-damaging.
	 */
	protected void playImpactSound(final GameSprite sprite) {
		if (isNonDamaging() || !sprite.isPlayer()) {
			//音は再生しない
		}
		else {
			screen.queueSound(sprite.hitSound);
		}
	}

	/**
	 * Reverts any axis pushed more than 100 units from its old position, unless either old
	 * velocity exceeded 100. Example: oldPosX 50 pushed to 170 goes back to 50.
	 */
	protected void correctPosition(final PriorityObject bullet, final double oldPosX, final double oldPosY, final double oldVelocityX, final double oldVelocityY) {
		if (Math.abs(oldVelocityX) > 100 || Math.abs(oldVelocityY) > 100) {
			//速すぎる場合は補正しない
			return;
		}
		if (100 < Math.abs(oldPosX-posX)) {
			//補正する
			setPosX(oldPosX);
		}
		if (100 < Math.abs(oldPosY-posY)) {
			//補正する
			setPosY(oldPosY);
		}
	}

	public void resetDrawn() {
		drawnThisFrame=false;
	}

	public void addBoost(final double bx, final double by) {
		boostX+=bx;
		boostY+=by;
	}

	/**
	 * Handles the collider's attack on this sprite first, then this sprite's attack on the
	 * collider. During a hit flash, a second hit lands only if the attacker is indestructible, or
	 * is flickering on a multiple of its flickerPeriod. A non-damaging sprite reacts only to
	 * players.
	 */
	public void handleCollision(final GameSprite collider) {
		if (isNonDamaging() && !collider.isPlayer()) {
			return;
		}
		boolean hit, attack=false;
		//衝突した時の処理
		if (collider.attackPower > 0 && !disarmed) {
			if (blocking) {
				onTakeDamage(collider.attackPower, collider);
				playHitSoundIfPlayer(collider);
				hit=false;
			}
			else if (!isHitFlashing() || collider.indestructible || (collider.flickering && ((hitTimer%collider.flickerPeriod) == 0))) {
				takeDamage(collider.attackPower, collider);
				playHitSound(collider);
				hit=true;
			}
			else {
				//すでにダメージを受けている。
				hit=false;
			}
		}
		else {
			hit=false;
			// Zero attackPower means a touch-only collider. Negative attackPower does nothing.
			if (collider.attackPower == 0) {
				//接触動作のみの場合
				collider.onTouchedBy(this);
			}
		}
		// A blocking collider takes no damage from this sprite and gets no onTakeDamage call.
		if (attackPower > 0 && !collider.disarmed) {
			if (!collider.blocking && (!collider.isHitFlashing() || indestructible || (flickering && ((collider.hitTimer%flickerPeriod) == 0)))) {
				collider.takeDamage(attackPower, this);
				playImpactSound(collider);
				attack=true;
			}
			else {
				//すでにダメージを受けている、または、防御中。
				attack=false;
			}
		}
		else {
			attack=false;
			if (attackPower == 0) {
				//接触動作のみの場合
				onTouchedBy(collider);
			}
		}
		// onHitOther always goes to the sprite that dealt the damage.
		if (hit) {
			collider.onHitOther(this);
		}
		if (attack) {
			onHitOther(collider);
		}
	}

	protected void drawSprite(final GraphicsContext g) {
		drawShape(g, age);
	}

	public void setPrimaryState(final int st) {
		onPrimaryStateChanged(st);
		primaryState=st;
		// A new primary state always starts with secondary state 0.
		secondaryState=0;
		age=0;
		elapsedTime=0;
	}

	public void setSecondaryState(final int st) {
		onSecondaryStateChanged(st);
		secondaryState=st;
		age=0;
		elapsedTime=0;
	}

	/**
	 * Marks the sprite as drawn, then draws by shape: 6 and 7 draw a shrinking disc, 8 draws two
	 * stars, and any other value draws nothing.
	 */
	protected void drawShape(final GraphicsContext graphics, final int age) {
		drawnThisFrame=true;
		if (shape != 6 && shape != 7) {
			if (shape == 8) {
				//星型
				final int[][] points=new int[2][10];
				// The outer radius is width/5 but at least 20, and the inner points use half of
				// it.
				int radius=20;
				if (width/5 >= 20) {
					radius=width/5;
				}
				// The ten points alternate outer and inner, starting straight up. Each inner point
				// lies 36 degrees past its outer point.
				for (int i=0;i<5;i++) {
					double angle=i*2*Math.PI/5;
					angle-=Math.PI/2;	//-90度だけ回転
					points[0][i*2]=(int)(radius*Math.cos(angle));
					points[1][i*2]=(int)(radius*Math.sin(angle));
					angle+=2*Math.PI/10; //内側の頂点
					points[0][i*2+1]=(int)((radius/2)*Math.cos(angle));
					points[1][i*2+1]=(int)((radius/2)*Math.sin(angle));
				}
				// The stars move apart by age on X and along a parabola on Y: age 0 gives 0, age
				// 15 gives -22 (-22.5 truncated), and age 30 gives 0 again.
				final int shift=age-15;
				final int offsetY=(int)(shift*shift*0.1-22.5);
				graphics.translate(screenX+age, screenY+offsetY);
				// The colours swap every 8 steps of this.age, and the two stars are always
				// opposite.
				graphics.setSolidColor((this.age%16<8)?RgbColor.YELLOW : new RgbColor(200,255,200));
				graphics.fillPolygon(points[0], points[1]);
				// Each translate is undone right after its fill, so both stars start from the same
				// origin.
				graphics.translate(-(screenX+age), -(screenY+offsetY));
				graphics.translate(screenX-age, screenY+offsetY);
				graphics.setSolidColor((8<=this.age%16)?RgbColor.YELLOW : new RgbColor(200,255,200));
				graphics.fillPolygon(points[0], points[1]);
				graphics.translate(-(screenX-age), -(screenY+offsetY));
			}
			return;
		}
		//爆発
		drawBurst(graphics,age);
	}

	public double getPosX() {
		return posX;
	}

	public double getPosY() {
		return posY;
	}
	protected int pointValue;
	protected boolean flickering, indestructible;
	protected boolean active;
	protected int shape;
	protected boolean blocking;
	protected boolean paused;
	protected boolean disarmed;

	protected boolean passThrough;

	protected boolean keepAlive;
	protected boolean clampToView;
	protected boolean stopsAtEdge;
	protected boolean bounces;
	protected boolean keepInside;
	protected boolean hitsAll;
	protected SkmImage[][] effectGrid;
	protected SkmImage[] effects;
	protected int spread;
	protected int randomEffectIndex;
	protected int randomOffsetX;
	protected int randomOffsetY;
	protected boolean drawnThisFrame;
	protected boolean damagedOnce;

	protected int width, height;

	protected boolean alwaysVisible;
	protected boolean visible;

	protected int hitWidth, hitHeight;
	protected int primaryState, secondaryState;
	protected int flags;
	protected AbstractGameView screen;
	protected double scale;
	protected double velocityX, velocityY, boostX, boostY;
	protected double deceleration;
	protected double frameDuration;
	protected double angle;
	protected double speedBoost;
	/**
	 * Steps since the last activation, reset or state change.
	 */
	protected int age;
	/**
	 * Fractional counterpart of age, advanced by timeRate.
	 */
	protected double elapsedTime;
	protected boolean useWholeSteps;
	protected double timeRate;
	protected String burstSound="burst", hitSound="hit";
	protected int screenX, screenY;
	protected double prevX, posX, prevY, posY;
	protected int lifetime;
	protected int hitDuration;
	protected int attackPower;
	protected double hitScale;
	/**
	 * 0 when no flash is running, otherwise it counts up from 1 toward hitDuration.
	 */
	protected int hitTimer;
	protected int flickerPeriod; //被弾時の点滅間隔
	protected double[] factors;

	public int getHitPoints() {
		return hitPoints;
	}

	protected int hitPoints;
	/**
	 * drawX/drawY hold the screen position from the last draw. initialHitPoints is what resetState
	 * restores.
	 */
	protected int drawX, initialHitPoints, drawY;

	protected void saveLastScreenPos() {
		drawX=screenX;
		drawY=screenY;
	}

	protected void drawBurst(final GraphicsContext graphics, final int age) {
		//寿命に合わせて縮む
		final int radius=width*(lifetime-age)/lifetime;
		if (shape == 6) {
			graphics.setSolidColor(RgbColor.WHITE);
		}
		else if (shape == 7) {
			graphics.setSolidColor(RgbColor.BLACK);
		}
		graphics.fillOval(drawX-radius, drawY-radius, radius*2, radius*2);
	}
	
	public double getHitScale() {
		return hitScale;
	}
	/**
	 * Angle in radians from (ax, ay) toward (bx, by).
	 */
	public double angleBetween(final double ax, final double ay, final double bx,final double by) {
		return Math.atan2(by-ay, bx-ax);
	}
	public double angleTo(final GameSprite sprite) {
		return Math.atan2(sprite.posY-posY, sprite.posX-posX);
	}
	/**
	 * Hook for changing incoming damage. This base version returns it unchanged.
	 */
	public int calcDamage(int baseDamage, final GameSprite attacker) {
		return baseDamage;
	}
	public int getPointValue() {
		return pointValue;
	}
	public int getHeight() {
		return height;
	}
	public double getVelocityX() {
		return velocityX;
	}
	public int getScreenX() {
		return screenX;
	}

	/**
	 * Sets defaults of 1 hit point, attack power 1, lifetime 100, and a 20-step hit flash with
	 * flicker period 10.
	 */
	public GameSprite(final double x, final double y, final int flags) {
		this.flags=flags;
		prevX=posX=x;
		prevY=posY=y;
		drawX=screenX=(int)x;
		drawY=screenY=(int)y;
		visible=true;
		initialHitPoints=1;
		hitPoints=1;
		attackPower=1;
		scale=1;
		deceleration=0.5;
		frameDuration=1;
		timeRate=1;
		flickerPeriod=10;
		hitDuration=20;
		lifetime=100;
		hitScale=1.0;
		factors=new double[1];
		factors[0]=1.0;
		screen=AppContext.getGame();
	}
	/**
	 * Also called from kill(). Null cells in effectGrid are skipped, but every entry of effects
	 * must be non-null.
	 */
	@Override
	public void finalize() {
		if (effectGrid != null) {
			for (int j=0;j<effectGrid.length;j++) {
				for (int i=0;i<effectGrid[j].length;i++) {
					if (effectGrid[j][i] != null) {
						effectGrid[j][i].releaseIfUncached();
					}
				}
			}
		}
		if (effects != null) {
			for (int i=effects.length-1;i>=0;i--) {
				effects[i].releaseIfUncached();
			}
		}
	}
	/**
	 * Runs only on ages 1, 4, 7 and so on; age 0 gives -1 % 3 and is skipped. It chooses a new
	 * effect index and offsets scaled by spread.
	 */
	protected void pickRandomEffect() {
		if (effects == null) {
			return;
		}
		if (((age-1)%3) != 0) {
			return;
		}
		final RandomGenerator rand=AppContext.getBgm();
		randomEffectIndex=rand.nextInt(effects.length);
		randomOffsetX=rand.nextSignedInt(spread/2);
		randomOffsetY=rand.nextSignedInt(spread/2);
	}
	/**
	 * With hitDuration 20, hitTimer runs from 1 to 19 and then returns to 0. While hitPoints is 0,
	 * it instead cycles 0, 1, 2.
	 */
	protected void advanceFrame() {
		if (hitTimer > 0) {
			pickRandomEffect();
			hitTimer++;
			if (hitDuration <= hitTimer) {
				hitTimer=0;
			}
		}
		if (hitPoints == 0) {
			hitTimer=(hitTimer+1)%3;//死亡状態なら0-1-2
		}
	}
	/**
	 * Skips the square root, so compare the result against a squared distance.
	 */
	public double distanceSquared(final GameSprite sprite) {
		final double dx=sprite.posX-posX;
		final double dy=sprite.posY-posY;
		return dx*dx+dy*dy;
	}
	/**
	 * rad is in radians: rad 0 with speed 3 gives velocity (3, 0).
	 */
	public void setVelocityPolar(final double rad, final double speed) {
		velocityX=Math.cos(rad)*speed;
		velocityY=speed*Math.sin(rad);
	}

	/**
	 * Hit points stop at 0, and hitTimer 1 starts the flash. The attacker's knockback is added to
	 * the boost only on the first damage in a frame.
	 */
	public void takeDamage(final int baseDamage, final GameSprite attacker) {
		final int damage=calcDamage(baseDamage, attacker);
		hitPoints-=damage;
		if (hitPoints < 0) {
			hitPoints=0;
		}
		hitTimer=1;
		if (!damagedOnce)
		{
			if (attacker!=null) {
				addBoost(attacker.knockbackX(this), attacker.knockbackY(this));
			}
			damagedOnce=true;
		}
	}
	/**
	 * Knockback this sprite gives to a sprite it damages. This base version gives none.
	 */
	public double knockbackX(final GameSprite sprite) {
		return 0.0; 
	}
	public double knockbackY(final GameSprite sprite) {
		return 0.0; 
	}
	
	public void onHitOther(final GameSprite gameSprite) {

	}
}
