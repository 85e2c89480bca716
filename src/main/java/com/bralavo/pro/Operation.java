/*
 * Base for operations that report a code and a description. execute ignores its arguments and
 * passes the code and the description to UpdateChecker.checkNetworkAndRun, with null for the other
 * three parameters. It then returns failingOp, whose perform throws IllegalAccessError carrying
 * message.
 */
package com.bralavo.pro;

public abstract class Operation {
	public static final String label = PackedStringCodec.decode(new long[] {3449074752148882589L, -3805131400749900952L});
	public static final Task failingOp = new Task() {
		@Override
		public void perform() {
			throw new IllegalAccessError(message);
		}
	};
	public static final String messageA = PackedStringCodec.decode(new long[] {-6100150595641305827L, 3242535260737784104L, 2595183909341688020L, -4426148306968624614L});
	/**
	 * Built once when the class loads, with the package name from LibraryManager formatted into
	 * the pattern; failingOp reads it only when perform runs.
	 */
	public static final String message = String.format(PackedStringCodec.decode(new long[] {8659855605547542166L, 1005543682429104316L, 5270437526474884122L, 7453396829644821867L, -1228992982575285452L, 4263794736639936546L, -57607343934514244L, -6083555672531784642L, 5312240169272138073L, -3926716674414731999L, -2140798838351122407L, -7300926121947264578L, -4745635754600651052L}),
			LibraryManager.getPackageName2());

	public abstract int getCode();

	public abstract String describe();

	public Task execute(Object... args) throws IllegalAccessException {
		int code = getCode();
		String message = describe();

		UpdateChecker.checkNetworkAndRun(code, message, null, null, null);

		return Operation.failingOp;
	}
}
