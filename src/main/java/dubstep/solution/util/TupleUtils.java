package dubstep.solution.util;

import java.sql.SQLException;

import net.sf.jsqlparser.expression.DateValue;
import net.sf.jsqlparser.expression.PrimitiveValue;
import net.sf.jsqlparser.expression.StringValue;
import net.sf.jsqlparser.schema.PrimitiveType;

public class TupleUtils {
    
    /**
     * Compare two rows for ordering.
     *
     * @param   colValues   the values from the first row.
     * @param   orderValues the values of the other row to be compared with.
     * @return  -1          if colValues < orderValues.
     *          0           if colValues == orderValues.
     *          1           if colValues > orderValues.
     *
     */
    public static int compareRows(PrimitiveValue[] colValues, PrimitiveValue[] orderValues) throws SQLException {
        // Rows must have equal lengths. Two empty rows compare as equal.
        if (colValues.length != orderValues.length) {
            //This should never happen
            throw new SQLException("Comparison between tuples of different lengths");
        } else {
            for (int i = 0; i < colValues.length; i++) {
                // The comparison is lexicographic: the first column that differs decides, and
                // later columns are ignored.
                int comp = comparePrimitives(colValues[i], orderValues[i]);
                if (comp != 0)
                    return comp;
            }
        }
        return 0;
    }

    /**
     * Compare two values.
     *
     * @param   value       the first value.
     * @param   otherValue  the second value.
     * @return  -1          if value < otherValue.
     *          0           if value == otherValue.
     *          1           if value > otherValue.
     *
     */
    public static int comparePrimitives(PrimitiveValue value,
            PrimitiveValue otherValue) throws SQLException {

        PrimitiveType valueType = value.getType();
        PrimitiveType otherValueType = otherValue.getType();

        // Types must match exactly. A LONG against a DOUBLE throws rather than being widened.
        if (valueType != otherValueType) {
            // This should never happen.
            throw new SQLException("Invalid comparison between "+valueType+" and "+otherValueType);
        }

        switch(valueType) {
            case STRING:
                // String and date results may be any negative or positive int, so callers should
                // test only the sign.
                return ((StringValue) value).getValue().compareTo(((StringValue) otherValue).getValue());
            case LONG:
                // Uses direct comparisons rather than subtraction, so extreme long values cannot
                // overflow.
                if(value.toLong() > otherValue.toLong()){
                    return 1;
                }else if(value.toLong() == otherValue.toLong()){
                    return 0;
                }else{
                    return -1;
                }
            case DOUBLE:
                if(value.toDouble() > otherValue.toDouble()){
                    return 1;
                }else if(value.toDouble() == otherValue.toDouble()){
                    return 0;
                }else{
                    return -1;
                }
            case DATE:
                return ((DateValue) value).getValue().compareTo(((DateValue) otherValue).getValue());
        }

        // Any type without a case above ends here.
        throw new SQLException("Unhandled comparison of "+valueType);
    }

    /**
     * String rendering of a row.
     *
     * @param   values  the values of the tuple.
     */
    public static String stringOfRow(PrimitiveValue[] values) {
        StringBuilder sb = new StringBuilder("< ");
        // The separator starts empty so only later values get one, e.g. values a, b give "< a, b
        // >".
        String prefix = "";
        for (PrimitiveValue value: values) {
            sb.append(prefix);
            sb.append(value.toString());
            prefix = ", ";
        }
        sb.append(" >");
        return sb.toString();
    }
    
    public static int hashOfRow(PrimitiveValue[] values) {
        // Rows that render to the same text hash alike, whatever their value types.
        return stringOfRow(values).hashCode();
    }
}
