quadruples of test.c
id(op,arg1,arg2,result)
1(=,5,/,a)
2(=,3,/,b)
3(+,a,b,c)
4(=,7,/,a)
