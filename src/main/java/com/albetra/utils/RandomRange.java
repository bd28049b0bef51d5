package com.albetra.utils;

import java.util.ArrayList;
import java.util.Random;

public class RandomRange {

	/**
	 * count random values, each from min to max inclusive; values may repeat.
	 */
	public static ArrayList<Integer> getRandomNumbers(int min, int max, int count) {
		Random random = new Random();
		ArrayList<Integer> numbers = new ArrayList<Integer>();
		for (int i = 0; i < count; i++) {
			numbers.add(min + random.nextInt(max - min + 1));
		}
		return numbers;
	}
}
