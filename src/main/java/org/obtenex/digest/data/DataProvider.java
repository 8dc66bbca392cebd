package org.obtenex.digest.data;

import org.obtenex.analysis.solver.AnalyticGoal;
import org.obtenex.model.DateOutOfRangeException;
import org.obtenex.model.ModelException;
import org.obtenex.model.math.Numeric;
import org.obtenex.model.time.DateValue;

/**
 * Supplies observer-function values, derivatives and solution points by time. Callers can test a
 * date with isDateValid first. The value and derivative methods declare DateOutOfRangeException.
 * getFunctionPoints declares only ModelException, so date errors there arrive through that type or
 * its subtypes.
 */
public interface DataProvider {
    
    /**
     * Проверяет - не является ли дата слишком далекой для корректного вычисления
     * функции.
     * @param jd Юлианская дата.
     * @return Если дата находится в допустимом диппазоне, возвращается true.
     * Если нет, то false.
     */
    boolean isDateValid(DateValue jd);
    
    /**
     * Получает значение заданной функции на заданный момент времени.
     * @param functionDefinition Определение функции.
     * @param time Момент времени для расчета функции.
     * @return Значение функции на заданный момент времени.
     * @throws ModelException Ошибки, возникшие при расчете режима.
     * @throws DateOutOfRangeException Дата расчета находится за допустимыми границами.
     */
    Numeric getFunctionValue(FunctionDefinition functionDefinition, DateValue time)
        throws ModelException, DateOutOfRangeException;
    
    /**
     * Получает значение производной заданной функции на заданный момент времени.
     * @param functionDefinition Определение функции.
     * @param time Момент времени для расчета производной функции.
     * @return Значение производной функции на заданный момент времени.
     * @throws ModelException Ошибки, возникшие при расчете режима.
     * @throws DateOutOfRangeException Дата расчета находится за допустимыми границами.
     */
    Numeric getFunctionDerivative(FunctionDefinition functionDefinition, DateValue time)
        throws ModelException, DateOutOfRangeException ;
    
    /**
     * Получает итератор решений заданного типа для заданной функции в заданном интервале времени.
     * @param functionDefinition Определение функции.
     * @param pointsType Желаемый тип решений.
     * @param startTime Начало интервала расчета.
     * @param endTime Конец интервала расчета.
     * @return Итератор решений функции.
     * @throws ModelException Ошибки, возникшие при расчете режима.
     * @throws DateOutOfRangeException Дата расчета находится за допустимыми границами.
     */
    SolutionIterator getFunctionPoints(FunctionDefinition functionDefinition,
            AnalyticGoal pointsType, DateValue startTime, DateValue endTime)
    throws ModelException;
}
