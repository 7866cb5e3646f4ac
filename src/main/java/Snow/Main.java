package Snow;

public class Main {

	public static void main(String[] args) {
	
		if ("".length() > 0) {
			System.out.println(String.format("Northwind RasterMaster SDK v%s.%s.%s.%s-%s (%s)",
					20, 11, 1911, 0, "", "f8d6c6ae8d9146503ed84db6b5283ee98d598abe"));
		} else {
			System.out.println(String.format("Northwind RasterMaster SDK v%s.%s.%s.%s (%s)",
					20, 11, 1911, 0, "f8d6c6ae8d9146503ed84db6b5283ee98d598abe"));
		}
		
		System.out.println("Copyright (c)1996-2023 Northwind Imaging Inc.");
		System.out.println("See https://code.northwind.example/rastermaster-java-maven-example for more information on how to use this SDK.");
		System.out.println("Or see one of the following https://northwind.example/support/ or https://docs.northwind.example/rastermaster/");
		
		// Exiting explicitly ends the JVM with status 0, even if other non-daemon threads are
		// still running.
		System.exit(0);
	}
}
