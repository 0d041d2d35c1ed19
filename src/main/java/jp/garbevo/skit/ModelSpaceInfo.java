/*
 * Mutable holder for a mapping matrix, a grid-space matrix and an integer scale factor. Main
 * creates an empty one per connection and passes it to XMLServer.receive and then to
 * SKITPanel.create. The no-argument constructor starts both matrices as 4×4 zero matrices with the
 * factor at 0.
 */
package jp.garbevo.skit;

import jp.garbevo.jftk.transform.TransformMatrix;

public class ModelSpaceInfo
{
    private TransformMatrix m_mat;
    private TransformMatrix m_grid;
    private int m_derivationalScaleFactor;

    public ModelSpaceInfo()
    {
        // A 4×4 array, zero-filled both by Java's default and by the explicit loop.
        double[][] elements = new double[4][4];
        for (int i = 0; i < 4; i++)
        {
            for (int j = 0; j < 4; j++)
            {
                elements[i][j] = 0d;
            }
        }

        m_mat = TransformMatrix.create(elements);
        m_grid = TransformMatrix.create(elements);
    }

    /**
     * Leaves the scale factor at its default of 0.
     */
    public ModelSpaceInfo(TransformMatrix _mat, TransformMatrix _grid)
    {
        m_mat = _mat;
        m_grid = _grid;
    }

    public TransformMatrix mappingMatrix()
    {
        return m_mat;
    }

    public void setMappingMatrix(TransformMatrix _mat)
    {
        m_mat = _mat;
    }

    public TransformMatrix gridSpaceMatrix()
    {
        return m_grid;
    }

    public int derivationalScaleFactor()
    {
        return m_derivationalScaleFactor;
    }

    public void setGridSpaceMatrix(TransformMatrix _grid)
    {
        m_grid = _grid;
    }

    public void setDerivationalScaleFactor(int _derivationalScaleFactor)
    {
        m_derivationalScaleFactor = _derivationalScaleFactor;
    }
}
