/*
 * Tokens of the shell language (JavaScript as typed in IntelliShell), read by the code completion
 * in t3.utils.completion. That code refers to token types by number, so the order of the rules
 * below is fixed: 5 '[', 6 ']', 7 '(', 8 ')', 9 '{', 11 '}', 13 ',', 16 ':', 18 '.', 30 '#',
 * 130 Identifier, 131 StringLiteral, 133 WhiteSpaces.
 *
 * Whitespace and line ends stay in the token stream on the hidden channel, since the completion
 * scans them; comments are on the default channel and parse as statements.
 */
lexer grammar LangLexer;

@members {
  /** The last token on the default channel, to tell a regular expression from a division. */
  private Token lastToken = null;

  @Override
  public Token nextToken() {
    Token next = super.nextToken();
    if (next.getChannel() == Token.DEFAULT_CHANNEL) {
      this.lastToken = next;
    }
    return next;
  }

  /** A '/' starts a regular expression unless it follows an operand. */
  private boolean isRegexPossible() {
    if (this.lastToken == null) {
      return true;
    }
    switch (this.lastToken.getType()) {
      case Identifier:
      case NullLiteral:
      case BooleanLiteral:
      case This:
      case CloseBracket:
      case CloseParen:
      case OctalIntegerLiteral:
      case DecimalLiteral:
      case HexIntegerLiteral:
      case StringLiteral:
      case PlusPlus:
      case MinusMinus:
        return false;
      default:
        return true;
    }
  }
}

MultiLineComment           : '/*' .*? '*/' ;
SingleLineComment          : '//' ~[\r\n\u2028\u2029]* ;
UnterminatedComment        : '/*' ~[*]* ('*' ~[/*] ~[*]*)* '*'? EOF ;
RegularExpressionLiteral   : '/' RegularExpressionFirstChar RegularExpressionChar* {isRegexPossible()}? '/' IdentifierPart* ;

OpenBracket                : '[' ;
CloseBracket               : ']' ;
OpenParen                  : '(' ;
CloseParen                 : ')' ;
OpenBrace                  : '{' ;
QuestionMarkDot            : '?.' ;
CloseBrace                 : '}' ;
SemiColon                  : ';' ;
Comma                      : ',' ;
Assign                     : '=' ;
QuestionMark               : '?' ;
Colon                      : ':' ;
Ellipsis                   : '...' ;
Dot                        : '.' ;
PlusPlus                   : '++' ;
MinusMinus                 : '--' ;
Plus                       : '+' ;
Minus                      : '-' ;
BitNot                     : '~' ;
Not                        : '!' ;
Multiply                   : '*' ;
Divide                     : '/' ;
Modulus                    : '%' ;
Power                      : '**' ;
NullCoalesce               : '??' ;
Hashtag                    : '#' ;
RightShiftArithmetic       : '>>' ;
LeftShiftArithmetic        : '<<' ;
RightShiftLogical          : '>>>' ;
LessThan                   : '<' ;
MoreThan                   : '>' ;
LessThanEquals             : '<=' ;
GreaterThanEquals          : '>=' ;
Equals_                    : '==' ;
NotEquals                  : '!=' ;
IdentityEquals             : '===' ;
IdentityNotEquals          : '!==' ;
BitAnd                     : '&' ;
BitXOr                     : '^' ;
BitOr                      : '|' ;
And                        : '&&' ;
Or                         : '||' ;
MultiplyAssign             : '*=' ;
DivideAssign               : '/=' ;
ModulusAssign              : '%=' ;
PlusAssign                 : '+=' ;
MinusAssign                : '-=' ;
LeftShiftArithmeticAssign  : '<<=' ;
RightShiftArithmeticAssign : '>>=' ;
RightShiftLogicalAssign    : '>>>=' ;
BitAndAssign               : '&=' ;
BitXorAssign               : '^=' ;
BitOrAssign                : '|=' ;
PowerAssign                : '**=' ;
NullishAssign              : '??=' ;
Arrow                      : '=>' ;
BackTick                   : '`' ;

NullLiteral                : 'null' ;
BooleanLiteral             : 'true' | 'false' ;

DecimalLiteral
  : DecimalIntegerLiteral '.' [0-9]* ExponentPart?
  | '.' [0-9]+ ExponentPart?
  | DecimalIntegerLiteral ExponentPart?
  ;
HexIntegerLiteral          : '0' [xX] [0-9a-fA-F]+ ;
OctalIntegerLiteral        : '0' [oO] [0-7]+ ;
BinaryIntegerLiteral       : '0' [bB] [01]+ ;
BigIntLiteral              : DecimalIntegerLiteral 'n' ;

Break                      : 'break' ;
Do                         : 'do' ;
Instanceof                 : 'instanceof' ;
Typeof                     : 'typeof' ;
Case                       : 'case' ;
Else                       : 'else' ;
New                        : 'new' ;
Var                        : 'var' ;
Catch                      : 'catch' ;
Finally                    : 'finally' ;
Return                     : 'return' ;
Void                       : 'void' ;
Continue                   : 'continue' ;
For                        : 'for' ;
Switch                     : 'switch' ;
While                      : 'while' ;
Debugger                   : 'debugger' ;
Function                   : 'function' ;
This                       : 'this' ;
With                       : 'with' ;
Default                    : 'default' ;
If                         : 'if' ;
Throw                      : 'throw' ;
Delete                     : 'delete' ;
In                         : 'in' ;
Try                        : 'try' ;
Class                      : 'class' ;
Enum                       : 'enum' ;
Extends                    : 'extends' ;
Super                      : 'super' ;
Const                      : 'const' ;
Export                     : 'export' ;
Import                     : 'import' ;
Let                        : 'let' ;
Async                      : 'async' ;
Await                      : 'await' ;
Yield                      : 'yield' ;
Static                     : 'static' ;
Implements                 : 'implements' ;
Interface                  : 'interface' ;
Package                    : 'package' ;
Private                    : 'private' ;
Protected                  : 'protected' ;
Public                     : 'public' ;
Of                         : 'of' ;
Get                        : 'get' ;
Set                        : 'set' ;
As                         : 'as' ;
From                       : 'from' ;
Undefined                  : 'undefined' ;
NaN                        : 'NaN' ;
Infinity                   : 'Infinity' ;
// the shell's own commands
Use                        : 'use' ;
Show                       : 'show' ;
Exit                       : 'exit' ;
Quit                       : 'quit' ;
Help                       : 'help' ;
It                         : 'it' ;
HashBangLine               : '#!' ~[\r\n\u2028\u2029]* ;
At                         : '@' ;
TemplateStringLiteral      : '`' ~[`]* '`' ;

Identifier                 : IdentifierStart IdentifierPart* ;
StringLiteral
  : '"' DoubleStringCharacter* '"'
  | '\'' SingleStringCharacter* '\''
  ;
UnterminatedStringLiteral
  : '"' DoubleStringCharacter*
  | '\'' SingleStringCharacter*
  ;
WhiteSpaces                : [\t\u000B\u000C\u0020\u00A0]+ -> channel(HIDDEN) ;
LineTerminator             : [\r\n\u2028\u2029] -> channel(HIDDEN) ;
UnexpectedCharacter        : . ;

fragment DoubleStringCharacter : ~["\\\r\n] | '\\' . ;
fragment SingleStringCharacter : ~['\\\r\n] | '\\' . ;
fragment DecimalIntegerLiteral : '0' | [1-9] [0-9_]* ;
fragment ExponentPart          : [eE] [+-]? [0-9]+ ;
fragment IdentifierStart       : [\p{L}] | [$_] | '\\u' [0-9a-fA-F] [0-9a-fA-F] [0-9a-fA-F] [0-9a-fA-F] ;
fragment IdentifierPart        : IdentifierStart | [\p{Mn}] | [\p{Nd}] | [\p{Pc}] | '\u200C' | '\u200D' ;
fragment RegularExpressionFirstChar : ~[*\r\n\u2028\u2029\\/[] | '\\' ~[\r\n] | '[' RegularExpressionClassChar* ']' ;
fragment RegularExpressionChar      : ~[\r\n\u2028\u2029\\/[] | '\\' ~[\r\n] | '[' RegularExpressionClassChar* ']' ;
fragment RegularExpressionClassChar : ~[\r\n\u2028\u2029\]\\] | '\\' ~[\r\n] ;
