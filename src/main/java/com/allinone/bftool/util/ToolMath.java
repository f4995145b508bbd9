package com.allinone.bftool.util;

public class ToolMath {
	/**
	 * Whether the rectangles (x, y, w, h) and (x2, y2, w2, h2) overlap; touching edges do not.
	 */
	public static boolean isRectCollide(int x, int y, int w, int h, int x2, int y2, int w2, int h2) {
		return x < x2 + w2 && x2 < x + w && y < y2 + h2 && y2 < y + h;
	}

	/**
	 * Every point of the line from (x1, y1) to (x2, y2), both ends included (Bresenham).
	 */
	public static int[][] getLinePoints(int x1, int y1, int x2, int y2) {
		int dx = Math.abs(x2 - x1);
		int dy = Math.abs(y2 - y1);
		int sx = x1 < x2 ? 1 : -1;
		int sy = y1 < y2 ? 1 : -1;
		int[][] points = new int[Math.max(dx, dy) + 1][2];
		int err = dx - dy;
		for (int i = 0; i < points.length; i++) {
			points[i][0] = x1;
			points[i][1] = y1;
			int e2 = 2 * err;
			if (e2 > -dy) {
				err -= dy;
				x1 += sx;
			}
			if (e2 < dx) {
				err += dx;
				y1 += sy;
			}
		}
		return points;
	}
}
