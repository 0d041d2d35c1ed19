/*
 * Saves points to a text file with one x,y,z,time line per point and reads that format back. The
 * file name comes from the current time, down to the millisecond. Only static methods are offered,
 * and the private constructor throws.
 */
package jp.garbevo.skit;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Scanner;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.garbevo.jflib.GestureRecognizer;
import jp.garbevo.jftk.Point;

public class PointIOUtility
{
    static void writePoints(Point[] points)
    {
        // Underscore-separated fields from year to millisecond. Two calls in the same millisecond
        // get the same name, and FileWriter then overwrites the earlier file.
        DateFormat format = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS");
        String fileName = format.format(new Date());
        try
        {
            // The file goes three directories above the working directory: a working directory of
            // /a/b/c/d writes to /a, a shallower one to the root.
            PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(new File("../../..").getAbsoluteFile().toPath().normalize().resolve(fileName + ".txt").toFile())));

            for (int i = 0; i < points.length; i++)
            {
                // Values are joined by commas with no spaces, so each written line is one
                // whitespace-separated token for readPoints.
                pw.println(points[i].x() + "," + points[i].y() + "," + points[i].z() + "," + points[i].time());
            }

            pw.close();
        }
        catch (IOException ex)
        {
            // Logged under GestureRecognizer's logger name rather than this class's.
            Logger.getLogger(GestureRecognizer.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Returns null when the file does not exist, and an empty array for a file with no tokens.
     */
    public static Point[] readPoints(String fileName)
    {
        Scanner sc;
        try
        {
            sc = new Scanner(new File(fileName));
        }
        catch (FileNotFoundException ex)
        {
            return null;
        }
        LinkedList<Point> readPoints = new LinkedList<Point>();
        try
        {
            while (sc.hasNext())
            {

                // Tokens are split on whitespace. Each must hold four comma-separated numbers; a
                // shorter token or a non-number throws, after the file is closed.
                String str = sc.next();
                String[] array = str.split(",");

                double x = Double.parseDouble(array[0]);
                double y = Double.parseDouble(array[1]);
                double z = Double.parseDouble(array[2]);

                double t = Double.parseDouble(array[3]);
                Point p = Point.createXYZT(x, y, z, t);
                readPoints.add(p);

            }
        }
        finally
        {
            // Closes the scanner on normal return and also when parsing throws.
            sc.close();
        }
        return readPoints.toArray(new Point[readPoints.size()]);
    }

    /**
     * Throws so that no instance can be made, not even by reflection.
     */
    private PointIOUtility()
    {
        throw new UnsupportedOperationException();
    }
}
