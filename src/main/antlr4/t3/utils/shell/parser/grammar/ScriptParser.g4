/*
 * A shell script: JavaScript statements with the shell's commands. Each expression statement is a
 * root (a command such as db.getCollection("c").find({...}).sort({...})), each declared name a
 * variable (such as var pipeline = [ ... ]). Walk the tree with a ScriptListener; syntax errors
 * show as error nodes in the tree.
 */
parser grammar ScriptParser;

options { tokenVocab = ScriptLexer; }

@parser::header {
import org.antlr.v4.runtime.CharStreams;
}

@parser::members {
  /** A parser reading the given script text. */
  public ScriptParser(String script) {
    this(new CommonTokenStream(new ScriptLexer(CharStreams.fromString(script))));
  }

  /** Parses the whole script. */
  public ScriptContext parse() {
    return new ScriptContext(program());
  }

  /** Whether a line end stands between the last token read and the next one. */
  private boolean lineBreakBefore() {
    for (int i = _input.LT(1).getTokenIndex() - 1; i >= 0; i--) {
      final Token token = _input.get(i);
      if (token.getChannel() == Token.DEFAULT_CHANNEL) {
        return false;
      }
      if (token.getType() == LineTerminator) {
        return true;
      }
    }
    return false;
  }
}

program
  : HashBangLine? statement* EOF
  ;

// a function's source as the server stores it: one expression, such as function (x) { ... },
// with an optional directive such as 'use strict'; before it
functionSource
  : (StringLiteral SemiColon)? expression SemiColon? EOF
  ;

statement
  : block
  | variableStatement
  | If OpenParen expression CloseParen statement (Else statement)?
  | For OpenParen (variableStatement | expression? SemiColon) expression? SemiColon expression? CloseParen statement
  | For OpenParen (declarationKind variable | expression) (In | Of) expression CloseParen statement
  | While OpenParen expression CloseParen statement
  | Do statement While OpenParen expression CloseParen eos
  | Return expression? eos
  | Throw expression eos
  | (Break | Continue) eos
  | Try block (Catch (OpenParen Identifier CloseParen)? block)? (Finally block)?
  | functionDeclaration
  | shellCommand
  | root
  | SemiColon
  ;

block
  : OpenBrace statement* CloseBrace
  ;

variableStatement
  : declarationKind variable (Comma variable)* eos
  ;

declarationKind
  : Var
  | Let
  | Const
  ;

// a declared name and its value: pipeline = [ ... ]
variable
  : Identifier (Assign expression)?
  ;

functionDeclaration
  : Async? Function Identifier OpenParen parameters? CloseParen block
  ;

parameters
  : parameter (Comma parameter)*
  ;

parameter
  : Ellipsis? Identifier (Assign expression)?
  ;

// use test, show collections ...
shellCommand
  : Identifier Identifier eos
  ;

// one command: an expression statement
root
  : expression eos
  ;

// the end of a statement: a semicolon, or nothing before a closing brace, the end or a new line
eos
  : SemiColon
  | EOF
  | {_input.LT(1).getType() == CloseBrace || lineBreakBefore()}?
  ;

expression
  : expression QuestionMarkDot? OpenBracket expression CloseBracket      # memberIndexExpression
  | expression (Dot | QuestionMarkDot) Hashtag? identifierName           # memberDotExpression
  | expression arguments                                                 # argumentsExpression
  | New expression arguments?                                            # newExpression
  | expression {!lineBreakBefore()}? (PlusPlus | MinusMinus)             # postfixExpression
  | (Delete | Void | Typeof | PlusPlus | MinusMinus | Plus | Minus | BitNot | Not | Await) expression # unaryExpression
  | <assoc = right> expression Power expression                          # powerExpression
  | expression (Multiply | Divide | Modulus) expression                  # multiplicativeExpression
  | expression (Plus | Minus) expression                                 # additiveExpression
  | expression (LeftShiftArithmetic | RightShiftArithmetic | RightShiftLogical) expression # shiftExpression
  | expression (LessThan | MoreThan | LessThanEquals | GreaterThanEquals | Instanceof | In) expression # relationalExpression
  | expression (Equals_ | NotEquals | IdentityEquals | IdentityNotEquals) expression # equalityExpression
  | expression BitAnd expression                                         # bitAndExpression
  | expression BitXOr expression                                         # bitXOrExpression
  | expression BitOr expression                                          # bitOrExpression
  | expression And expression                                            # logicalAndExpression
  | expression Or expression                                             # logicalOrExpression
  | expression NullCoalesce expression                                   # coalesceExpression
  | <assoc = right> expression QuestionMark expression Colon expression  # ternaryExpression
  | <assoc = right> expression assignmentOperator expression             # assignmentExpression
  | Async? Function Identifier? OpenParen parameters? CloseParen block    # functionExpression
  | Async? (Identifier | OpenParen parameters? CloseParen) Arrow (block | expression) # arrowFunctionExpression
  | Hashtag Identifier                                                   # hashtagExpression
  | This                                                                 # thisExpression
  | Identifier                                                           # identifierExpression
  | literal                                                              # literalExpression
  | arrayLiteral                                                         # arrayLiteralExpression
  | objectLiteral                                                        # objectLiteralExpression
  | OpenParen expression (Comma expression)* CloseParen                  # parenthesizedExpression
  ;

assignmentOperator
  : Assign | MultiplyAssign | DivideAssign | ModulusAssign | PlusAssign | MinusAssign
  | LeftShiftArithmeticAssign | RightShiftArithmeticAssign | RightShiftLogicalAssign
  | BitAndAssign | BitXorAssign | BitOrAssign | PowerAssign | NullishAssign
  ;

arguments
  : OpenParen (argument (Comma argument)* Comma?)? CloseParen
  ;

argument
  : Ellipsis? expression
  ;

arrayLiteral
  : OpenBracket (arrayElement? (Comma arrayElement?)*) CloseBracket
  ;

arrayElement
  : Ellipsis? expression
  ;

objectLiteral
  : OpenBrace (propertyAssignment (Comma propertyAssignment)* Comma?)? CloseBrace
  ;

propertyAssignment
  : propertyName Colon expression                                   # propertyExpressionAssignment
  | OpenBracket expression CloseBracket Colon expression            # computedPropertyExpressionAssignment
  | propertyName OpenParen parameters? CloseParen block             # methodProperty
  | Ellipsis expression                                             # spreadProperty
  | Identifier                                                      # propertyShorthand
  ;

propertyName
  : identifierName
  | StringLiteral
  | numericLiteral
  ;

identifierName
  : Identifier
  | reservedWord
  ;

reservedWord
  : NullLiteral | BooleanLiteral
  | Break | Do | Instanceof | Typeof | Case | Else | New | Var | Catch | Finally | Return | Void
  | Continue | For | Switch | While | Debugger | Function | This | With | Default | If | Throw
  | Delete | In | Try | Class | Enum | Extends | Super | Const | Export | Import | Let | Async
  | Await | Yield | Static | Implements | Interface | Package | Private | Protected | Public | Of
  | Get | Set | As | From
  ;

literal
  : NullLiteral
  | BooleanLiteral
  | StringLiteral
  | TemplateStringLiteral
  | RegularExpressionLiteral
  | numericLiteral
  ;

numericLiteral
  : DecimalLiteral
  | HexIntegerLiteral
  | OctalIntegerLiteral
  | BinaryIntegerLiteral
  | BigIntLiteral
  ;
