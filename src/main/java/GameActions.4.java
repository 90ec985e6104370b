public final class GameActions implements Config, ScreenLayout, TileCodes
{
	static Object[][] playerSlots = new Object[4][];
	
	static Object[] playerState;
	private static int[] scratch = new int[4];

	
	static Object[][] objectsByKind = new Object[25][];
	
	static Object[][] cachedObjects = new Object[25][];

	
	public static int brakeRate = 15;

	public static int baseWidth = 9;

	public static int defaultScale = 1;

	public static int baseRate = 6;

	public static boolean followEnabled;
	
	public static boolean isFinished;

	public static boolean isDamaged;

	public static boolean isAnimating;

	static Object[][][] layers = new Object[15][][];
	
	private static int[] viewRect = new int[4];
	

	static int bufferIndex;
	static int queuedCount;

	static int leftEdgeTile;

	static int downKind;
	
	static int centerKind;
	static int bottomEdgeTile;

	static boolean fastScroll = false;

	public static int frameTick;

	public static int offsetDelta;

	public static boolean smoothScroll = true;

	public static boolean horizontalMode = false;

	public static int  defaultTicks = -86065491;
	public static long pendingStart = -86065491L;

	public static boolean cameraLocked = false;

	public static int cameraDistance = 1280;

	private static boolean eventBlocked = false;
	

	static boolean isDirty = false;

	private static boolean jumpRequested = false;
	
	private static boolean resetRequested = false;
	

	static boolean dirtyX = false;
	
	static boolean dirtyY = false;

	static int baseY = 768;

	static boolean cursorMoved = false;

	static Object[] lastCar = null;

	static final int[] bounds2 = {
		3, 0, 30, 2,
		30, 100, 1, 100,
		160, 0, 160, 200
	};
	

	public static final int[] defaultOffsets = {
    	CELL_SIZE * 18 / 10,
    	CELL_SIZE * 18 / 10,
    	CELL_SIZE * 18 / 10
    };
	

	/**
	 * Swaps corners so that rect[0] <= rect[2] and rect[1] <= rect[3]; the rect is changed in
	 * place.
	 */
	static void normalizeRect(int[] rect)
	{
		if (rect[0] > rect[2]) {
			int t = rect[0];
			rect[0] = rect[2];
			rect[2] = t;
		}
		
		if (rect[1] > rect[3]) {
			int t = rect[1];
			rect[1] = rect[3];
			rect[3] = t;
		}
		
	}
	
	
	public static int[] computeView(Object[] obj, int[] dst, int dir) {
		Route route = getCurrentPath(obj);
		// Only the low three bits of slot 16 are passed as the transform.
		computeCellRect(obj, route, dst, ((Animator)obj[10]).animation, ((Animator)obj[10]).frame, 0, ((int[])obj[0])[16] & 7);
		// The rect comes back relative to the object, so its position is added to give world
		// coordinates.
		dst[0] += ((int[])obj[0])[7];
		dst[1] += ((int[])obj[0])[8];
		dst[2] += ((int[])obj[0])[7];
		dst[3] += ((int[])obj[0])[8];
		return dst;
	}

	public static int[] computeViewAt(Object[] obj, int[] dst, int anim, int frame, int part) {
		Route route = getCurrentPath(obj);
		computeCellRect(obj, route, dst, anim, frame, part, ((int[])obj[0])[16] & 7);
		dst[0] += ((int[])obj[0])[7];
		dst[1] += ((int[])obj[0])[8];
		dst[2] += ((int[])obj[0])[7];
		dst[3] += ((int[])obj[0])[8];
		return dst;
	}

	public static boolean canAdvance(Object[] obj) {
		Animator anim = (Animator)obj[10];
		boolean done = anim.canAdvance();
		return done;

	}

	public static boolean isAtLastIndex(Object[] object)
	{
		Animator anim = (Animator)object[10];
		// True only on the final frame; with zero frames this compares against -1.
		if (anim.frame == anim.frameCount() - 1)
			return true;
		return false;
	}

	private static void computeCellRect(Object[] obj, Route route, int[] dst, int anim, int frame, int part, int transform) {
		// A part index past the frame's part count yields an all-zero rect; part -1 takes the
		// whole frame rect.
		if (route.partCount(route.frameId(anim, frame)) <= part)  {
			for (int i = 0; i < 4; ++i)
				dst[i] = 0;
			return;
		}

		if (part != -1) {
			route.partRect(anim, frame, part, dst, transform);
			int x1 = dst[0];
			int y1 = dst[1];
			int w = dst[2];
			int h = dst[3];
			int flags = route.frameFlags(anim, frame);
			int x = route.frameOffsetX(anim, frame);
			int y = route.frameOffsetY(anim, frame);
			// State 1 and 2 mirror the frame offset in x and y before it is added.
			if (hasState(obj, 1)) x = -x;
			if (hasState(obj, 2)) y = -y;

			// flag 4: the part is turned by a quarter turn before mirroring
			if ((flags & 4) != 0)  {
				dst[0] = x1;
				dst[2] = x1 + w;
				dst[1] = y1;
				dst[3] = y1 + h;
				// Rotates the rect a quarter turn: (x1, y1, x1+w, y1+h) becomes (-(y1+h), x1, -y1,
				// x1+w), so x1=2, y1=3, w=4, h=5 gives [-8, 2, -3, 6].
				int swap = dst[3];
				dst[3] = dst[2];
				dst[2] = -dst[1];
				dst[1] = dst[0];
				dst[0] = -swap;

				if (hasState(obj, 1)) {
					int t = dst[0];
					// Each mirror negates both edges and swaps them so left stays at most right;
					// mirroring [-8, 2, -3, 6] in x gives [3, 2, 8, 6].
					dst[0] = -(dst[2] - x1) - x1;
					dst[2] = -(t - x1) - x1;
				}
				if (hasState(obj, 2)) {
					int t = dst[1];
					dst[1] = -(dst[3] - y1) - y1;
					dst[3] = -(t - y1) - y1;
				}

				dst[0] += x;
				dst[2] += x;
				dst[1] += y;
				dst[3] += y;

				return;
			}

			dst[0] = x1 + x;
			dst[2] = x1 + w + x;
			dst[1] = y1 + y;
			dst[3] = y1 + h + y;
		}

		else        route.frameRect(dst, anim, frame, transform);
	}

	public static void scrollToBottom(Object[] obj)
	{
		computeDrawBox(obj);
		// The scan runs down the column under the middle of the draw box.
		int x = (((int[])obj[9])[0] + ((int[])obj[9])[2]) >> 1;
		int y = ((int[])obj[9])[3] + 1;
		// step down one tile at a time until the scan is stopped
		for (;;) {
			if (y >= GameWorld.mapHeight) break;

			int kind = cellAt(x, y);
			if (ObjectController.isAtLeastTwelve(kind)) break;
			y += 20;
		}
		// Snaps the stop row to its tile top and puts the box bottom one pixel above it: y 100,
		// box bottom 110 and stop 131 give 109, so the bottom edge lands on 119.
		y = ((int[])obj[0])[8] + (-((int[])obj[9])[3]) + y / 20 * 20 - 1;
		setPosition(obj, ((int[])obj[0])[7], y);
		clearOffsetY(obj);
	}

	public static void scrollToTop(Object[] obj) {
		computeDrawBox(obj);
		int x = (((int[])obj[9])[0] + ((int[])obj[9])[2]) >> 1;
		int y = ((int[])obj[9])[1] - 1;
		// step up one tile at a time until the scan is stopped
		for (;;) {
			if (y <= 0) break;
			if (ObjectController.isAtLeastTwelve(cellAt(x, y))) break;
			y -= 20;
		}
		// Puts the box top one pixel below the row after the stop row: y 100, box top 50 and stop
		// 29 give 91, so the top edge lands on 41.
		y = ((int[])obj[0])[8] + (-((int[])obj[9])[1]) + y / 20 * 20 + 20 + 1;
		setPosition(obj, ((int[])obj[0])[7], y);
	}

	public static int snapToGrid(int d) {
		// Integer division truncates toward zero, so -25 snaps to -20, not -40.
		return d / 20 * 20;
	}

	public static int cellAt(int x, int y) {
		// Pixels map to 20-pixel tiles.
		return GameWorld.tileAt(x / 20, y / 20);
	}


	private static boolean isTypeA(int k) {
		return k == 0xD || k == 0x11 || k == 0x10;
	}

	private static boolean isTypeB(int k)
	{
		return k == 0xC || k == 0xE || k == 0xF;
	}


	public static boolean isAnyType(int k)
	{
		return isTypeA(k) || isTypeB(k);
	}


	private static boolean matchesTracked(int k) {
		// playerState must be set before this runs, since the last test reads its position.
		return centerKind == k
			|| bottomEdgeTile == k
			|| queuedCount == k
			|| bufferIndex == k
			|| leftEdgeTile == k
			|| downKind == k
			|| cellAt(((int[])playerState[0])[7], ((int[])playerState[0])[8]) == k;
	}

	static boolean canScrollFurther(Object[] obj)
	{
		// The sign of baseY picks the edge to test, and a value in slot 13 of the opposite sign
		// stops the scroll.
		if(baseY >= 0)
		{
			if(((int[])obj[0])[13] < 0) return false;
			int edge = ((int[])obj[9])[3];
			return isWithinRange(((int[])obj[0])[7], edge + 1);
		}
		else
		{
			if(((int[])obj[0])[13] > 0) return false;
			int edge = ((int[])obj[9])[1];
			return isWithinRange(((int[])obj[0])[7], edge - 1);
		}
	}

	public static void follow(Object[] camera, Object[] subject)
	{
		updateCamera(camera, subject, 0);
	}

	private static void updateCamera(Object[] camera, Object[] subject, int dir)
	{
		if(subject == GameWorld.player)
		{
			int speed = dir;
			Object[] player = GameWorld.player;
			if(GameWorld.level == null)
			{
				return;
			}

			boolean flipped = isBusy(player);

			// Keeps the player a quarter of the view from one side, three quarters when busy.
			int targetX = ((int[])player[0])[7] - (flipped ? (GameView.viewWidth * 3/4) : (GameView.viewWidth/4));
			int targetY = ((int[])player[0])[8] - (GameView.viewHeight * 3/4);

			int newspeed;

			if(GameWorld.lastPlayerX != ((int[])player[0])[7])
			{
				int step = 1;
				// The fast step holds for one call only, since the flag is cleared after the
				// target is chosen.
				if(Math.abs(((int[])player[0])[12]) > 88*32 || fastScroll)
					step = 3;
				newspeed = advanceStep(step);
			}
			else
			{
				newspeed = 10;
			}

			switch(((int[])player[0])[18])
			{
			case 524288:
			{
				if(speed == 3)
					break;
				
				// While the countdown is unset, each call restarts its start time; once set, the
				// mode toggles only after the ticks have passed, and until then the camera stays
				// locked.
				if (defaultTicks != -86065491) {
					if ( GameWorld.currentTime() - pendingStart >= defaultTicks )
					{
						horizontalMode = !horizontalMode;
						defaultTicks = -86065491;
						cameraLocked = false;
						frameTick = 0;
					}
					else
					{
						cameraLocked = true;
					}
				} else {
					pendingStart = GameWorld.currentTime();
				}

				int dr = cameraDistance;
				if(cursorMoved)
					dr = cameraDistance >> 1;

				if(horizontalMode)
					targetY = GameWorld.cameraY + (cameraLocked ? 0 : (dr>>8));
				else
					targetX = GameWorld.cameraX + GameView.viewWidth + (dr>>8);

				if(smoothScroll) {

					if (horizontalMode) {
						// widen from the middle of the bounds until tile 4 is met on each side, then center on the gap
						int left = GameWorld.scrollBounds[0] + (GameWorld.scrollBounds[2] - GameWorld.scrollBounds[0]) / 2;
						int right = GameWorld.scrollBounds[0] + (GameWorld.scrollBounds[2] - GameWorld.scrollBounds[0]) / 2;

						int kind = -86065491;
						// These scans step one pixel at a time and stop at the map edge when no
						// tile 4 is found; the post-increment leaves each bound one pixel past the
						// hit.
						while (kind != 4 && left > 0)
							kind = cellAt(left--, GameWorld.cameraY + GameView.viewHeight / 2);

						kind = -86065491;
						while (kind != 4 && right < GameWorld.mapWidth)
							kind = cellAt(right++, GameWorld.cameraY + GameView.viewHeight / 2);

						targetX = left + (right - left) / 2 - GameView.viewWidth / 2;

						// The target is taken again when unset, or when unlocked and the countdown
						// start is not the current time.
						if((frameTick == 0 || (!cameraLocked && pendingStart != GameWorld.currentTime())))
							frameTick = targetX;

						if(targetX != frameTick && offsetDelta != 0) offsetDelta = 0;

						// The jump between the old and new target becomes an offset that shrinks
						// by one per call: old 300, new 280 gives a target of 300 now and 299 on
						// the next call.
						if(offsetDelta == 0 && frameTick != 0) { offsetDelta = frameTick - targetX; frameTick = targetX; }

						// ease the remaining offset towards zero, one unit per call
						if(offsetDelta != 0) {
							targetX += offsetDelta;
							if (offsetDelta > 0) if (--offsetDelta <= 0) offsetDelta = 0;
							if (offsetDelta < 0) if (++offsetDelta >= 0) offsetDelta = 0;
						}
					} else {
						// widen from the player's row until tile 4 is met above and below, then center on the gap
						int top = ((int[])player[0])[8];
						int bottom = ((int[])player[0])[8];

						int kind = -86065491;
						while (kind != 4 && top > 0)
							kind = cellAt(GameWorld.cameraX + GameView.viewWidth / 2, top--);

						kind = -86065491;
						while (kind != 4 && bottom < GameWorld.mapHeight)
							kind = cellAt(GameWorld.cameraX + GameView.viewWidth / 2, bottom++);

						targetY = top + (bottom - top) / 2 - GameView.viewHeight / 2;

						if((frameTick == 0 || (!cameraLocked && pendingStart != GameWorld.currentTime())))
							frameTick = targetY;

						if(targetY != frameTick && offsetDelta != 0) offsetDelta = 0;

						if(offsetDelta == 0 && frameTick != 0) { offsetDelta = frameTick - targetY; frameTick = targetY; }

						// ease the remaining offset towards zero, one unit per call
						if(offsetDelta != 0) {
							targetY += offsetDelta;
							if (offsetDelta > 0) if (--offsetDelta <= 0) offsetDelta = 0;
							if (offsetDelta < 0) if (++offsetDelta >= 0) offsetDelta = 0;
						}
					}
				} else {
					if(horizontalMode)
						targetX = frameTick;
					else
						targetY = frameTick;
					offsetDelta = 0;
				}

				// With the default distance, 1280 >> 8 gives speed 5, halved to 2 when the cursor
				// moved, and 0 while locked.
				newspeed = Math.abs(cameraDistance)>>8;
				if(cursorMoved) newspeed >>= 1;
				speed = 0;
				if(cameraLocked) newspeed = 0;
				break;
			}
			default:
				switch(((int[])player[0])[19])
				{
					case 0x00000014: targetX = ((int[])player[0])[7] - (GameView.viewWidth>>1); break;
					case 0x000000CE:
					{
						targetX = ((int[])player[0])[7] - (((int[])playerState[0])[12] < 0 ? GameView.viewWidth*3/4 : GameView.viewWidth/4);
						break;
					}
					case 0x0000012E:
					case 0x0000012F:
					case 0x00000130:
					case 0x00000131: targetY -= 8; break;
				}
				break;
			}

			// Cleared each call so a single requestRefresh speeds only the next update.
			fastScroll = false;

			// Determine scrolling value

			Object[] left_near = null, left_far = null, right_near = null, right_far = null;

			int[] dst1 = scratch;

			dst1[0] = GameWorld.cameraX;
			dst1[1] = GameWorld.cameraY;
			dst1[2] = GameWorld.cameraX + SCREEN_WIDTH;
			dst1[3] = GameWorld.cameraY + SCREEN_HEIGHT;

			int[] dst2 = viewRect;

			dst2[0] = targetX;
			dst2[1] = targetY;
			dst2[2] = targetX + SCREEN_WIDTH;
			dst2[3] = targetY + SCREEN_HEIGHT;

			for (int j = 0; j < objectsByKind.length; ++j)
			{
				Object[] other;
				// The scan ends at the first null, so objects must be packed from index 0.
				if ((other = objectsByKind[j]) == null) break;
				boolean relevant = false;

				// Only kinds 11 and 56 that are passable take part in framing.
				relevant |= ((int[])other[0])[5] == 11;
				relevant |= ((int[])other[0])[5] == 56;
				if(relevant) relevant = isPassable(other);

				if(relevant)
				{
					computeDrawBox(other);
					if(((int[])other[0])[7] < ((int[])playerState[0])[7])
					{
						// The target span is rebuilt for each object, from the side that object is
						// on.
						dst2[0] = ((int[])player[0])[7] - (GameView.viewWidth * 3/4);
					}
					else
					{
						dst2[0] = ((int[])player[0])[7] - (GameView.viewWidth / 4);
					}
					dst2[2] = dst2[0] + SCREEN_WIDTH;

					boolean inCurrent = rectsOverlap(dst1, ((int[])other[9]));
					boolean inTarget = rectsOverlap(dst2, ((int[])other[9]));

					if(inCurrent || inTarget)
					{
						// Kind 56 counts at any height; others must be within 100 pixels
						// vertically.
						if((Math.abs(((int[])other[0])[8] - ((int[])player[0])[8]) < 100) || ((int[])other[0])[5] == 56)
						{
							if(((int[])other[0])[7] > ((int[])player[0])[7])
							{
								if((right_near == null) || (((int[])right_near[9])[0] > ((int[])other[9])[0]))
									right_near = other;
								if((right_far == null) || (((int[])right_far[9])[2] < ((int[])other[9])[2]))
									right_far = other;
							}
							else
							{
								if((left_near == null) || (((int[])left_near[9])[2] < ((int[])other[9])[2]))
									left_near = other;
								if((left_far == null) || (((int[])left_far[9])[0] > ((int[])other[9])[0]))
									left_far = other;
							}
						}
					}
				}
			}

			// A focus is picked here only when exactly one side has candidates.
			Object[] focus = right_far == null ? left_far : left_far == null ? right_far : null;

			if(right_near != null && left_near != null)
			{
				// Both near boxes, with 10 pixels of margin each, fit on one screen, so the camera
				// frames both instead of one focus.
				if((((int[])right_near[9])[0] + 10) - (((int[])left_near[9])[2] - 10) <= SCREEN_WIDTH)
				{
					focus = null;
					if(rectsOverlap(dst1, ((int[])right_near[9])) && rectsOverlap(dst1, ((int[])left_near[9])))
					{
						targetX = GameWorld.cameraX;
					}
					else
					{
						if(rectsOverlap(dst2, ((int[])right_near[9])) && rectsOverlap(dst2, ((int[])left_near[9])))
						{
							newspeed = advanceStep(1);
						}
						else
						{
							int span = ((int[])right_near[9])[2] - ((int[])left_near[9])[0];
							// At least 40 spare pixels leave room for a 20-pixel margin beside the
							// chosen box.
							if(SCREEN_WIDTH - span >= 40)
							{
								if(isIdle(player))
									targetX = ((int[])left_near[9])[0] - 20;
								else
									targetX = (((int[])right_near[9])[2] + 20) - SCREEN_WIDTH;
								newspeed = advanceStep(1);
							}
							else
							{
								targetX = ((((int[])right_near[9])[0] + ((int[])left_near[9])[2]) >> 1) - HALF_WIDTH;
								newspeed = advanceStep(1);
							}
						}
					}
				}
				else
				{
					if(distanceBetween(right_near, player) < distanceBetween(left_near, player))
						focus = (right_far == null ? right_near : right_far);
					else
						focus = (left_far == null ? left_near : left_far);
				}
			}

			if(focus != null)
			{
				int focusX = (((int[])focus[0])[7] > ((int[])player[0])[7] ? ((int[])player[0])[7] - GameView.viewWidth/4 : ((int[])player[0])[7] - (GameView.viewWidth * 3/4));
				// A focus within a quarter view of the player, or of kind 55, is centered on
				// screen.
				if(Math.abs(((int[])focus[0])[7] - ((int[])player[0])[7]) < GameView.viewWidth >> 2) focusX = ((int[])focus[0])[7] - HALF_WIDTH;
				if(((int[])focus[0])[5] == 55) focusX = ((int[])focus[0])[7] - HALF_WIDTH;

				targetX = focusX;

				newspeed = advanceStep(1);
			}

			GameWorld.lastPlayerX = ((int[])player[0])[7];
			// The horizontal scrolling mode always moves the camera with mode 3.
			if(((int[])player[0])[18] == 524288 && horizontalMode)
				GameWorld.moveCamera(targetX, targetY, newspeed, 3, 0);
			else
				GameWorld.moveCamera(targetX, targetY, newspeed, speed, 0);
		}
		else if(GameWorld.level != null)
		{
			if(subject == GameWorld.player)
				((int[])camera[0])[7] = ((int[])subject[0])[7] - (hasState(subject, 1) ? GameView.viewWidth * 3/4 : GameView.viewWidth/4);
			else
				((int[])camera[0])[7] = ((int[])subject[0])[7] - (GameView.viewWidth * 3/4);
			((int[])camera[0])[8] = ((int[])subject[0])[8] - (GameView.viewHeight * 3/4);

			int step;
			if(GameWorld.lastPlayerX != ((int[])subject[0])[7])
			{
				// The speed rises by one per moving call until it reaches 28; a still subject uses
				// 10.
				if(GameWorld.cameraSpeed < 28) { step = ++GameWorld.cameraSpeed; }
				else step = 28;
			}
			else step = 10;

			// A player with zero in slot 12 gets step 0, so the camera stays put.
			if(((int[])subject[0])[12] == 0 && subject == GameWorld.player) step = 0;
			GameWorld.lastPlayerX = ((int[])subject[0])[7];
			GameWorld.moveCamera(((int[])camera[0])[7], ((int[])camera[0])[8], step, dir, 0);
		}
	}


	public static void requestRefresh()
	{
		fastScroll = true;
	}

	private static int advanceStep(int step)
	{
		int speed;
		// The cap is checked before adding, so 27 with step 3 returns 30.
		if(GameWorld.cameraSpeed < 28) { speed = GameWorld.cameraSpeed += step; }
		else speed = 28;
		return speed;
	}

	static boolean markFinished() {
		// In state 0x00070000 nothing is marked and false is returned.
		if (((int[])playerState[0])[18] == 0x00070000) return false;
		isDirty = true;
		return true;
	}

	static void requestJump()
	{
		jumpRequested = true;
	}

	static void requestReset()
	{
		resetRequested = true;
	}

	static void requestStop()
	{
		eventBlocked = true;
	}

}
